/*
 * Shows the user's notices as a paged pull-to-refresh list, with screens to add a notice, set
 * search filters, open one and delete one. loadData turns the stored filter fields into a Notice
 * and asks for ten rows from startRow under request code 4113. onCallbackFromThread tells a delete
 * reply from a page by the action parameter, since page requests carry none. Pages are appended to
 * exlist, which the adapter reads directly, and the reply's total goes into dataSize, which
 * decides whether the load-more footer shows. isRunning keeps refresh and load-more from
 * overlapping, and isRefresh makes the next page replace the list instead of extending it.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseFragmentActivity;
import com.dravofen.tm.hr.domain.UserType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.SwipeMenuLayout;
import com.fendarix.wyapps.agent.widget.XaListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.Notice;
import unnamed.ResponseError;
import unnamed.MessageUtil;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

/**
 * 
 * @Description: 留言界面
 */
public class LeaveWordActivity extends BaseFragmentActivity implements
		XaListView.IXListViewListener, ResponseCallback {

	private final String TAG = LeaveWordActivity.class.getSimpleName();
	private AgentApplication agentApplication;
	/**
	 * Backing list shared with the adapter; each change to it is followed by notifyDataSetChanged.
	 */
	private List<Notice> exlist = new ArrayList<Notice>();
	/**
	 * 1-based row where the next page starts; set to exlist.size() + 1 after each page.
	 */
	private int startRow = 1;
	private XaListView mListView;
	private LeaveWordAdapter adapter;
	/**
	 * dataSize is the server's total count of matching notices; deletePosition is the row whose
	 * delete request was last sent.
	 */
	private int dataSize, deletePosition;
	private ImageView add, search;
	/**
	 * isRunning is true while a refresh or load-more request is out; isRefresh makes the next page
	 * replace exlist.
	 */
	private boolean isRunning, isRefresh;
	private ProgressBar mProgressbar;
	private RelativeLayout noRecord;
	/**
	 * Search filters as the search screen returned them, in display text; null or empty means no
	 * filter on that field.
	 */
	private String name, text, type, isPublic, replay;

	private void initView() {
		loadData(startRow);
		mListView = (XaListView) findViewById(R.id.charge_item_listview);
		mProgressbar = (ProgressBar) findViewById(R.id.progressbar);
		noRecord=(RelativeLayout) findViewById(R.id.on_record);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.hideFooter();
		adapter = new LeaveWordAdapter(this, exlist);
		mListView.setAdapter(adapter);
		// On first creation the list is empty, so the spinner shows until the first page arrives.
		if (exlist.size() == 0) {
			mProgressbar.setVisibility(View.VISIBLE);
		} else {
			mProgressbar.setVisibility(View.GONE);
		}
		// Starts from the total cached by the last load, so onLoadMore has a count before the
		// first reply.
		dataSize = agentApplication.getCount(TAG);
		((ImageView)findViewById(R.id.charge_backbtn)).setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		add = (ImageView) findViewById(R.id.leave_add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveWordActivity.this, LeaveAddActivity.class);
				// Request code 1 covers both the add screen and an opened notice; result 2 from
				// either triggers a refresh.
				startActivityForResult(intent, 1);
			}
		});
		search = (ImageView) findViewById(R.id.leave_search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveWordActivity.this, LeaveSearchActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
	}

	/**
	 * Ends the pull-down and load-more animations and clears isRunning, so the next refresh or
	 * load-more can start.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		isRunning = false;
		mListView.setRefreshTime(DateUtils.getCurrentTime());
	}

	/**
	 * 按搜索条件加载留言列表
	 * 
	 * @param pStartRow 起始行
	 */
	public void loadData(int pStartRow) {
		// Display text is mapped to server values: 投诉 and 建议 become COMPLAINT and SUGGEST, 公开 and
		// 保密 become open 1 and 0, and 是 and 否 become status 1 and 0. Any other text leaves that
		// field unset.
		Notice notice = new Notice();
		// setUserId is filled only when AppContext.userType equals the channel user type code.
		if (AppContext.userType == UserType.Channel.getCode()) {
			notice.setUserId(AppContext.userId);
		}
		if (StringUtil.isNotEmpty(name)) {
			notice.setName(name);
		}
		if (StringUtil.isNotEmpty(text)) {
			notice.setContent(text);
		}
		if (StringUtil.isNotEmpty(type)) {
			if ("投诉".equals(type)) {
				notice.setType("COMPLAINT");
			}
			if ("建议".equals(type)) {
				notice.setType("SUGGEST");
			}
		}
		if (StringUtil.isNotEmpty(isPublic)) {
			if ("公开".equals(isPublic)) {
				notice.setOpen(1);
			}
			if ("保密".equals(isPublic)) {
				notice.setOpen(0);
			}
		}
		if (StringUtil.isNotEmpty(replay)) {
			if ("是".equals(replay)) {
				notice.setStatus(1);
			}
			if ("否".equals(replay)) {
				notice.setStatus(0);
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		// For example, startRow 11 with pageSize 10 asks for the ten rows starting at row 11.
		params.put("startRow", pStartRow + "");
		params.put("pageSize", "10");
		// No action parameter is set here, so the callback treats the reply as a page.
		RequestSender.send(this, this,
				4113, false, notice, params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (2 == resultCode) {
				onRefresh();
			}
		}
		if (requestCode == 2) {
			if (2 == resultCode) {
				// The new filters replace all the old ones. The list is emptied at once so no rows
				// from the old search show while the first filtered page loads.
				Bundle bundle = data.getExtras();
				name = bundle.getString("name");
				text = bundle.getString("text");
				type = bundle.getString("type");
				isPublic = bundle.getString("isPublic");
				replay = bundle.getString("replay");
				exlist.clear();
				mListView.hideFooter();
				mProgressbar.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				loadData(1);
			}
		}
	}

	@Override
	public void onCallbackFromThread(int outRequestCode,
			Map<String, String> inParams, ListResult result) {
		String action = inParams.get("action");
		if (outRequestCode != 4113) {
			return;
		}
		// A delete reply is a text that starts with OK on success; a page reply is a list of
		// Notice items.
		if ("delete".equals(action)) {
			String reply=(String) result.getItems().get(0);
			if(reply.length() >= 2 && "OK".equals(reply.substring(0, 2))){
				Toast.makeText(LeaveWordActivity.this, "删除成功！",
						Toast.LENGTH_LONG).show();
				// deletePosition was set when the row's delete button was pressed.
				exlist.remove(deletePosition);
				// The server's rows after it move up one: the next page and the total follow.
				startRow--;
				dataSize--;
				if (exlist.size()==0) {
					noRecord.setVisibility(View.VISIBLE);
				} else {
					noRecord.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}else{
				MessageUtil.show(LeaveWordActivity.this, reply);
			}
			mProgressbar.setVisibility(View.GONE);
		} else {
			// Clearing here rather than in onRefresh keeps the old rows visible until the new
			// first page has arrived.
			if(isRefresh){
				exlist.clear();
				isRefresh=false;
			}
			exlist.addAll((List<Notice>) result.getItems());
			dataSize = result.getTotal();
			// For example, a total of 25 with 20 rows held keeps the footer for one more page;
			// with all 25 held it hides.
			if (dataSize > exlist.size()) {
				mListView.showFooter();
			} else {
				mListView.hideFooter();
			}
			if (exlist.size() ==0) {
				noRecord.setVisibility(View.VISIBLE);
			} else {
				noRecord.setVisibility(View.GONE);
			}
			// Caches the total under this class's name, for initView to read the next time the
			// screen opens.
			agentApplication.putCount(TAG, dataSize);
			adapter.notifyDataSetChanged();
			onLoad();
			// The next page starts after the rows held; after two pages of ten this is 21.
			startRow = exlist.size() + 1;
			mProgressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCallbackFromThreadWithFail(int outRequestCode,
			Map<String, String> inParams, ResponseError error) {
		String msgInfo = error != null && StringUtil.isNotEmpty(error.getMessage()) ? error.getMessage() : "操作失败";
		ToastUtil.show(LeaveWordActivity.this, msgInfo);
		// A failed page request must still stop the list animations and clear isRunning; a failed
		// delete leaves the list as it was.
		if (!"delete".equals(inParams.get("action"))) {
			onLoad();
		}
		mProgressbar.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_word);
		agentApplication = (AgentApplication) this.getApplication();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// 物理返回键关闭界面
			LeaveWordActivity.this.finish();
			break;
		}
		}
		return false;
	}

	@Override
	public void onLoadMore() {
		// Asks for more only while the server total exceeds the rows held; otherwise it just stops
		// the loading animation.
		if (dataSize > exlist.size()) {
			if (!isRunning) {
				isRunning = true;
				loadData(startRow);
			}
		} else {
			onLoad();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Skipped while a request is running; isRefresh makes the reply replace the list rather
		// than extend it.
		if (!isRunning) {
			isRunning = true;
			startRow = 1;
			loadData(1);
			isRefresh=true;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	public class LeaveWordAdapter extends BaseAdapter {

		public List<Notice> list;
		public Context context;
		public ViewHolder holder;

		public LeaveWordAdapter(Context context, List<Notice> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A row view is inflated only when there is none to recycle. A recycled one has its
			// four main texts blanked before rebinding, and subjectText is set in both branches
			// below.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(LeaveWordActivity.this).inflate(
						R.layout.leaveword_list_item, null);
				holder.typeText = (TextView) view
						.findViewById(R.id.charge_record_item_text01);
				holder.statusText = (TextView) view
						.findViewById(R.id.charge_record_item_text02);
				holder.contentText = (TextView) view
						.findViewById(R.id.charge_record_item_text03);
				holder.dateText = (TextView) view
						.findViewById(R.id.charge_record_item_text04);
				holder.subjectText = (TextView) view
						.findViewById(R.id.charge_record_item_text05);
				holder.statusImage = (ImageView) view
						.findViewById(R.id.charge_record_item_img01);
				holder.contentLayout = (LinearLayout) view
						.findViewById(R.id.content);
				holder.hideLayout = (LinearLayout) view.findViewById(R.id.hide);
				holder.deleteButton = (TextView) view.findViewById(R.id.delete);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				holder.typeText.setText("");
				holder.statusText.setText("");
				holder.contentText.setText("");
				holder.dateText.setText("");
			}
			Notice notice = exlist.get(position);
			if (notice != null) {
				if (StringUtil.isNotEmpty(notice.getType())) {
					if ("COMPLAINT".equals(notice.getType())) {
						holder.typeText.setText("类型:投诉");
					} else if ("SUGGEST".equals(notice.getType())) {
						holder.typeText.setText("类型:建议");
					} else {
						holder.typeText.setText("类型:");
					}
				} else {
					holder.typeText.setText("类型:");
				}
				if (StringUtil.isNotEmpty(notice.getStatus())) {
					// Status 1 means replied; any other value, or none, shows as not replied.
					if (1 == notice.getStatus()) {
						holder.statusText.setText("已回复");
						holder.statusImage.setImageResource(R.drawable.resolved);
					} else {
						holder.statusText.setText("未回复");
						holder.statusImage.setImageResource(R.drawable.unsolved);
					}
				} else {
					holder.statusText.setText("未回复");
					holder.statusImage.setImageResource(R.drawable.unsolved);
				}
				if (StringUtil.isNotEmpty(notice.getContent())) {
					holder.contentText.setText(notice.getContent());
				}
				if (StringUtil.isNotEmpty(notice.getLeaveDate())) {
					holder.dateText.setText(notice.getLeaveDate());
				}
				if (StringUtil.isNotEmpty(notice.getSubject())) {
					holder.subjectText.setText(notice.getSubject());
				} else {
					holder.subjectText.setText("");
				}
			}

			holder.contentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the row at click time. Under request code 1, a result of 2 from the
					// item screen refreshes the list.
					Notice notice = exlist.get(position);
					Intent intent = new Intent(LeaveWordActivity.this, LeaveWordItemActivity.class);
					intent.putExtra("leaveWord", notice);
					startActivityForResult(intent, 1);
				}
			});
			final View itemView = view;
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deletePosition = position;
					((SwipeMenuLayout) itemView).close();
					Notice notice = exlist.get(position);
					Map<String, String> params = new HashMap<String, String>();
					// The delete action is what lets onCallbackFromThread tell this reply from a
					// page.
					params.put("action", "delete");
					RequestSender.send(LeaveWordActivity.this, LeaveWordActivity.this, 4113, false, notice, params);
				}
			});
			return view;
		}
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView statusText, contentText, dateText, typeText, subjectText;
		public ImageView statusImage;
		public LinearLayout contentLayout, hideLayout;
		public TextView deleteButton;

	}

}
