/*
 * Lists logins used before on this device and lets the user switch to one or delete it. The logins
 * are kept as an encoded map under "LOGIN_INFO" in the app preferences. onCreate decodes that map
 * into loginInfos, turns each value into an AccountInfo in accounts, drops rows that repeat a
 * school name and user name, and binds AccountAdapter to accounts. Tapping a row that is not the
 * current login clears caches and restarts LoginActivity with that account's saved credentials.
 * The delete button opens a confirm popup whose "yes" removes the entry from both collections,
 * saves the map again and logs out if it was the current login; while the popup shows,
 * dispatchTouchEvent swallows all touches to the screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.common.LoginInfo;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountInfo;
import unnamed.AppManager;
import unnamed.AppPreferences;
import unnamed.DeviceNetUtil;
import unnamed.HistoryCodec;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * 以前用的账号，方便登陆
 */
public class MultiAccountActivity extends BaseActivity {
	public final String TAG = MultiAccountActivity.class.getSimpleName();
	public ImageView backButton;
	public AgentApplication app;
	public SharedPreferences preferences;
	/**
	 * The adapter's data; row positions index into this list.
	 */
	public List<AccountInfo> accounts = new ArrayList<AccountInfo>();
	public PopupWindow popupWindow;
	/**
	 * Decoded from and encoded back to the "LOGIN_INFO" preference; removeAccount looks entries up
	 * by the key "companyId,userName".
	 */
	public HashMap<String, LoginInfo> loginInfos = new HashMap<String, LoginInfo>();
	public AccountAdapter accountAdapter;
	public TaskExecutor taskRunner = new TaskExecutor();
	public ListView accountList;
	//删除数据
	public final void removeAccount(int position){

		AccountInfo accountInfo = accounts.get(position);
		// The key joins company id and user name with a comma, e.g. company 12 and user "amy" give
		// "12,amy".
		String key = accountInfo.getCompanyId() + "," + accountInfo.getUserName();
		loginInfos.remove(key);
		accounts.remove(position);
		// The whole remaining map is encoded again, so the saved history matches loginInfos after
		// the removal; apply writes in the background.
		preferences.edit().putString("LOGIN_INFO", HistoryCodec.encode(loginInfos)).apply();
		
		// Deleting the account now signed in (same company id and user name as AppContext) clears
		// caches off the main thread and sends the user to LoginActivity flagged as logout and
		// delete; CLEAR_TOP drops the activities above an existing LoginActivity.
		if (AppContext.companyId.equals(accountInfo.getCompanyId()) && AppContext.userName.equals(accountInfo.getUserName())) {
			final AgentApplication application = (AgentApplication) getApplication();
			taskRunner.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					application.clearCaches();
				}
			});
			
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("logout", true);
			intent.putExtra("delete", true);
			startActivity(intent);
			this.finish();
		}
	}
	// 显示删除提示框
	public final void showDeletePopup(final View anchor,final int position) {
		View contentView = LayoutInflater.from(MultiAccountActivity.this).inflate(R.layout.popup_window_tool_tip_box, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Dims the screen behind the popup to half; the dismiss listener restores it to full.
		darkenBackground(0.5f);
		final TextView close = (TextView) contentView.findViewById(R.id.close);
		final TextView sure = (TextView) contentView.findViewById(R.id.sure);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		
		message.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		int padding = DeviceNetUtil.dpToPx(this, 7f);
		message.setPadding(padding, padding, padding, padding);
		// School name and user name are joined with no separator in the prompt.
		message.setText("确定删除" + accounts.get(position).getSchoolName()+ accounts.get(position).getUserName() + "？");
		
		sure.setTextColor(Color.RED);
		close.setText("否");
		sure.setText("是");
		
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((SwipeMenuLayout)anchor).close();
				accountAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing first restores brightness before removeAccount may start
				// LoginActivity and finish this activity.
				popupWindow.dismiss();
				((SwipeMenuLayout)anchor).close();
				// position was captured when the row was bound; notifyDataSetChanged afterwards
				// rebinds rows so the rest pick up their shifted positions.
				removeAccount(position);
				accountAdapter.notifyDataSetChanged();
			}
		});
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(false);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				darkenBackground(1f);// 恢复亮度
			}
		});
		// A touch outside the popup window closes it; returning false leaves the event to the
		// popup's own handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
	}
	public final void buildAccountList() {
		if (this.loginInfos != null) {
			// HashMap iteration order is unspecified, so the list order need not match the order
			// in which logins were saved.
			for(LoginInfo info : loginInfos.values()) {
				AccountInfo accountInfo = new AccountInfo(info);
				accounts.add(accountInfo);
			}
		}
	}
	/**
	 *  去掉list中重复姓名和账号的元素
	 *	@param accountTemp
	 */
	public final void removeDuplicates(List<AccountInfo> accountTemp){
		// For each i, the first later entry with the same school and user name is removed, then
		// i-- with break restarts the scan from the same i to catch further copies; e.g. [A,B,A,A]
		// drops index 2 twice and ends as [A,B]. An entry with a null school or user name never
		// triggers a removal as the outer element.
		for (int i = 0; i < accountTemp.size(); i++) {
			for (int j = i + 1; j < accountTemp.size(); j++) {
				if(accountTemp.get(i).getSchoolName() != null && accountTemp.get(i).getUserName() != null){
					if (accountTemp.get(i).getSchoolName().equals(accountTemp.get(j).getSchoolName()) && accountTemp.get(i).getUserName().equals(accountTemp.get(j).getUserName())) {
						accountTemp.remove(j);
						i--;
						break;
					}
				}
			}
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_account);
        app = (AgentApplication) this.getApplication();   
        /* 增加用户信息 */
        TextView more = (TextView) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               Intent intent = new Intent(MultiAccountActivity.this,AddAccountActivity.class);
               startActivity(intent);
            }
        });
        backButton = (ImageView) this.findViewById(R.id.multi_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		accountList = (ListView)this.findViewById(R.id.multi_list);	//获得列表控件的引用
		preferences = AppPreferences.getPreferences(this);
        // With nothing saved, "[]" is decoded, giving no accounts.
        String str = preferences.getString("LOGIN_INFO", "[]");
        loginInfos = HistoryCodec.decode(str);
        // Cleared before rebuilding so accounts holds only the decoded entries.
        this.accounts.clear();
        buildAccountList();
        removeDuplicates(accounts);
		accountAdapter = new AccountAdapter();
		accountList.setAdapter(accountAdapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Returning true eats every touch while the popup shows, so rows and buttons behind it
    	// cannot be used.
    	if (popupWindow != null && popupWindow.isShowing()) return true;
    	return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 4 is KeyEvent.KEYCODE_BACK; returning false for all keys leaves other key handling to
    	// the system.
    	if(keyCode == 4){
    		this.finish();
    	}
    	return false;
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }
    @Override
    public void onPause(){
    	super.onPause();
    }
    
    /* 多账号列表适配器类 */
    public class AccountAdapter extends BaseAdapter {
		public AccountViewHolder holder;
		
		@Override
		public int getCount() {
			return accounts.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AccountInfo.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				LayoutInflater inflater = LayoutInflater.from(MultiAccountActivity.this);
	        	convertView = inflater.inflate(R.layout.listview_multi_item, null);
	        	holder = new AccountViewHolder();	
	        	holder.avatar = (ImageView)convertView.findViewById(R.id.multi_img);
	        	holder.nameText = (TextView)convertView.findViewById(R.id.multi_text);
	        	holder.checkMark = (ImageView)convertView.findViewById(R.id.multi_seletor);
	        	holder.deleteButton = (TextView)convertView.findViewById(R.id.delete);
	        	holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.school_item);
	        	convertView.setTag(holder);	//设置holder为自定义
        	}else{
        		holder = (AccountViewHolder) convertView.getTag();
        	}
			holder.avatar.setImageResource(com.fendarix.wyapps.agent.R.drawable.default_photo);
        	// The shown text is school name, a space, then user name; the check-mark test below
        	// compares this exact string.
        	holder.nameText.setText(accounts.get(position).getSchoolName() + " " + accounts.get(position).getUserName());
        	//判断是否是当前登录的账号
         	if (holder.nameText.getText().toString().equals(AppContext.schoolName + " " + AppContext.userName)) {
        		holder.checkMark.setVisibility(View.VISIBLE);
        	} else {
        		holder.checkMark.setVisibility(View.GONE);
        	}
         	
         	final View itemView = convertView;
        	// Listeners are set again on every bind so a recycled row acts on its current position
        	// and view.
        	holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeletePopup(itemView, position);
				}
			});
        	holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current login is matched by school name and user name, not company id,
					// and tapping it only shows a toast.
					if (accounts.get(position).getSchoolName().equals(AppContext.schoolName) && accounts.get(position).getUserName().equals(AppContext.userName)) {
						ToastUtil.show(MultiAccountActivity.this, "已是当前驾校");
					} else {
						// Here the caches are cleared on the main thread before LoginActivity is
						// started with the saved school name, user name and password.
						app.clearCaches();
	    				Intent intent = new Intent(MultiAccountActivity.this,LoginActivity.class);
	    				intent.putExtra("isAccess", true);
	    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				intent.putExtra("logout", false);
	    				intent.putExtra("schoolName", accounts.get(position).getSchoolName());
	    				intent.putExtra("userName", accounts.get(position).getUserName());
	    				intent.putExtra("password", accounts.get(position).getPassword());
	    				startActivity(intent);
	    				// finishAll runs after startActivity, so the new LoginActivity is already
	    				// queued when the other activities close.
	    				AppManager.getInstance().finishAll();
					}
				}
			});
         		
			return convertView;
		}
	}
	public class AccountViewHolder{
		public ImageView avatar;	
		public TextView nameText;	
		public ImageView checkMark;
		public TextView deleteButton;	
		public RelativeLayout itemLayout;
	}
}
