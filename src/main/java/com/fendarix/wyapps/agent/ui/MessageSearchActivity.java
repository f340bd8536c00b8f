/*
 * Lets the user type part of a friend's name, shows the matching friends and opens a chat with the
 * one tapped. initData takes a cached friend list from the application. When that is null, a
 * background task queries the local contacts store and, if that is empty too, sends a server
 * request with key 4128, whose reply fills list in onCallbackFromThread. Every text change
 * rebuilds friendResult from list by literal substring match and refreshes the adapter, which
 * draws only friendResult. Tapping a row passes that friend's id, name and company id to the chat
 * room and closes this screen.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.FriendInfo;
import unnamed.ImageLoader2;
import unnamed.ListResult;
import unnamed.ContactsManager;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 *	@description 搜索界面
 */
public class MessageSearchActivity extends BaseActivity implements ResponseCallback,View.OnClickListener,AdapterView.OnItemClickListener{
	private final String TAG = MessageSearchActivity.class.getSimpleName();
	private ImageView messageSearchBack;
	private EditText searchText;
	private ListView listResult;
	private ProgressBar progressBar;
	/**
	 * Replaced wholesale in initData, so it can be null until the background query assigns it; the
	 * text watcher checks for null before searching.
	 */
	private List<FriendInfo> list = new ArrayList<FriendInfo>();
	/**
	 * The adapter's only data source; the text watcher clears and refills it on each change.
	 */
	private List<FriendInfo> friendResult = new ArrayList<FriendInfo>();
	private BaseAdapter adapter=null;
	private Handler handler;
	/**
	 * One field shared by all rows; getView reassigns it for each row before using it.
	 */
	private SearchViewHolder viewHolder = null;
	private void initData() {
		this.handler = new Handler();	
		
		//	从全局数据里获得所有好友的姓名
		list = AgentApplication.getInstance().getPendingList();	//获得缓存的数据
		if (list != null) {	//如果不为空
			// The cache already has friends, so nothing is loaded and the spinner goes away at
			// once.
			progressBar.setVisibility(View.GONE);
		} else {	//为空需要访问后台接口
			TaskExecutor executor = new TaskExecutor();
			// The lambda runs on an executor thread, which is why the spinner change in the else
			// branch is posted through handler to the main thread.
			executor.getExecutor().execute(() -> {
				list = ContactsManager.getInstance(MessageSearchActivity.this).queryFriends(AppContext.userId);
				if(0==list.size()){
					FriendInfo f = new FriendInfo();
					AgentApplication application = (AgentApplication) MessageSearchActivity.this.getApplication();
					// The user id is set only when the application has an employee; otherwise the
					// request is sent with a FriendInfo that has no user id.
					if (application.getEmployee() != null) {
						f.setUserId(application.getEmployee().getId());
					}
					// One request for rows starting at 1 with a page size of 2000.
					HashMap<String, String> params = new HashMap<String, String>(16);
					params.put("startRow", "1");
					params.put("pageSize", "2000");
					params.put("action", "query");
					// Key 4128 is what the success callback checks before it copies the result
					// into list.
					RequestSender.send(MessageSearchActivity.this,MessageSearchActivity.this, 4128, false, f, params);
				} else {
					handler.post(() -> progressBar.setVisibility(View.GONE));
				}
			});
		}
	}

    private void initView() {
        messageSearchBack = (ImageView) findViewById(R.id.message_search_backbtn);
        messageSearchBack.setOnClickListener(this);
        progressBar = (ProgressBar)findViewById(R.id.loading_img);
        searchText = (EditText)findViewById(R.id.message_search_editText);
        searchText.addTextChangedListener(new SearchTextWatcher());
        listResult = (ListView)findViewById(R.id.message_search_result);
        adapter = new SearchResultAdapter();
        listResult.setAdapter(adapter);
        listResult.setOnItemClickListener(this);
    }
   public class SearchViewHolder{
	   public TextView contentText;
   	   public ImageView contentIcon;
   }
   public class SearchResultAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return friendResult.size();
		}

		@Override
		public Object getItem(int position) {
			return friendResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflation happens only for fresh rows; recycled rows get their holder back from the
			// view tag.
			if(convertView==null){
				convertView = LayoutInflater.from(MessageSearchActivity.this).inflate(R.layout.contact_category_item, null);
				viewHolder = new SearchViewHolder();
				viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
				viewHolder.contentIcon = (ImageView) convertView.findViewById(R.id.content_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SearchViewHolder) convertView.getTag();
			}
			viewHolder.contentText.setText(friendResult.get(position).getFriendName());
			String face = friendResult.get(position).getFace();
			// A non-empty face is a path appended to the server address; an empty one falls back
			// to the default photo, which also replaces a stale image on a recycled row.
			if (StringUtil.isNotEmpty(face)) {
				String url = AppContext.getServerAddress() + face;
				ImageLoader2.with(MessageSearchActivity.this)
                        .load(url)
                        .placeholder(R.drawable.default_photo)
                        .into(viewHolder.contentIcon);
			} else {
				viewHolder.contentIcon.setImageResource(R.drawable.default_photo);
			}
			return convertView;
		}
   }
   public class SearchTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			String keyword = s.toString();
			// Cleared first, so blank input always leaves an empty result list, as does input typed
			// before the friend list has been loaded.
			friendResult.clear(); //清空匹配结果表
			if (StringUtil.isNotBlank(keyword) && list != null){
				// 按字面文本匹配好友姓名
				Pattern p = Pattern.compile(Pattern.quote(keyword));
				for (FriendInfo friendInfo : list) {
					Matcher m = p.matcher(friendInfo.getFriendName());
					if (m.find()) {
						friendResult.add(friendInfo);
					}
				}
			}
			// Runs even when nothing matched, so clearing the text also empties the visible list.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_search);
		initView();
		initData(); 
	}
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
		
	@Override
	public void onCallbackFromThread(int key, Map<String, String> params, ListResult result) {
		// Hidden for every key, not only the friend query.
		progressBar.setVisibility(View.GONE);
		if (4128 == key ) { // 查询好友列表
            // Clearing first makes list end up holding exactly the server's items.
            if (list.size() != 0) {
                list.clear(); //清空匹配结果表
            }
            list.addAll(result.getItems());
		}
	}

	@Override
	public void onCallbackFromThreadWithFail(int key, Map<String, String> params, ResponseError error) {
		progressBar.setVisibility(View.GONE);
		
		// Used when the error is null or has a blank message.
		String message = "操作失败";
		if (error != null && StringUtil.isNotBlank(error.getMessage())) {
			message = error.getMessage();
		}
			
		ToastUtil.show(this, message);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.message_search_backbtn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MessageSearchActivity.this,MessageChatRoomActivity.class);
		// position indexes friendResult, the same list the adapter draws, so the extras match the
		// tapped row.
		intent.putExtra("receiverId", friendResult.get(position).getFriendId());	//好友ID
		intent.putExtra("receiverName", friendResult.get(position).getFriendName());	//好友姓名
		intent.putExtra("companyId", friendResult.get(position).getCompanyId());	//好友所属公司ID
		startActivity(intent);
		// Finishing here means leaving the chat room skips this search screen.
		finish();
	}
}
