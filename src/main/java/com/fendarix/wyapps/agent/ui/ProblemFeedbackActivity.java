/*
 * Shows a paged, pull-to-refresh list of problem feedback records from the server, and lets the
 * user add, search, open, edit or delete them. Every page load and every delete goes through
 * RequestSender with request code 4105. The result comes back to onCallbackFromThread or
 * onCallbackFromThreadWithFail, which tell the two apart by the "action" parameter. The fields
 * startRow, dataSize, isRefresh and isRunning carry paging state between loadData, the callbacks
 * and the list listener methods. Child screens are started for a result, and result code 2 from
 * any of them clears the list and reloads it from the first row.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.dravofen.android.base.BaseActivity;
import com.dravofen.model.YesNoType;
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
import unnamed.ResponseError;
import unnamed.MessageUtil;
import unnamed.ListResult;
import unnamed.Feedback;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

public class ProblemFeedbackActivity extends BaseActivity implements ResponseCallback, XaListView.XaListViewListener {
	private final String TAG = ProblemFeedbackActivity.class.getSimpleName();
	
	private XaListView mListView;
	/**
	 * Backing list shared by the adapter and the callbacks; the adapter holds this same instance,
	 * so changes show only after notifyDataSetChanged.
	 */
	private List<Feedback> deviceReportList = new ArrayList<Feedback>();
	private FeedbackAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * 1-based row index of the next page to request; after each page it becomes the loaded count
	 * plus one, so with 20 rows loaded the next request asks for row 21.
	 */
	private int startRow = 1;
	/**
	 * Total number of matching records as last reported by the server; load-more only sends a
	 * request while this exceeds the loaded count.
	 */
	private int dataSize = 0;
	private AgentApplication agentApplication;
	private RelativeLayout noRecord;
	/**
	 * Set when a pull-down refresh is sent, so the next page result replaces the list instead of
	 * being appended to it.
	 */
	private boolean isRefresh;
	/**
	 * Index of the row whose delete request is pending; the success callback removes this index.
	 */
	private int deletePosition;
	private ImageView addImageView;
	/**
	 * Blocks overlapping refresh and load-more requests; only onLoad clears it.
	 */
	private boolean isRunning;
	/**
	 * Search filters returned by ProblemSearchActivity; they stay set and apply to every later
	 * loadData call, including refresh and load more.
	 */
	private String type;
	private String yesOrNo;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_feedback);
		agentApplication = (AgentApplication)getApplication();
		initView();
	}
	
	private void initView() {
		mListView = (XaListView) findViewById(R.id.feedback_listview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		noRecord = (RelativeLayout) findViewById(R.id.on_record);
		// The first page is requested here, but its rows only arrive later through
		// onCallbackFromThread.
		loadData(startRow);

		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new FeedbackAdapter(this, deviceReportList);
		mListView.setAdapter(adapter);
		// On a fresh start the list is still empty, so the spinner shows until the first page
		// arrives.
		if (deviceReportList.size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
		if (dataSize > deviceReportList.size()){
			mListView.showFooter();
		} else {
			mListView.hideFooter();
		}
		// Restores the total that the success callback cached under this screen's TAG with
		// putCount.
		dataSize = agentApplication.getCount(TAG);
		
		findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		addImageView = (ImageView)findViewById(R.id.feedback_add);
		addImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProblemFeedbackActivity.this,ProblemAddActivity.class);
		        // Request code 1; onActivityResult reloads the list when the add screen returns
		        // result 2.
		        startActivityForResult(intent, 1);
			}
		});
		
		findViewById(R.id.feedback_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ProblemFeedbackActivity.this,ProblemSearchActivity.class);
				// Request code 2; the search screen returns "type" and "yesOrNo" extras with
				// result 2.
				startActivityForResult(intent, 2);
			}
		});
	}
	
    public class ViewHolder {
        public TextView dateView = null;
        public TextView statusView = null;
        public TextView contentView = null;
        public ImageView statusIcon;
        public LinearLayout contentLayout;
        public TextView deleteView;
    }

    /**
     * Adapter over the activity's feedback list; the delete handler treats each row view as a
     * SwipeMenuLayout with a content area and a delete button.
     */
    public class FeedbackAdapter extends BaseAdapter {
        public Context context; // 运行上下文
        public List<Feedback> reports; // 反馈数据集合
        public ViewHolder holder; // 优化类

        public FeedbackAdapter(Context context, List<Feedback> reports) {
            this.context = context;
            this.reports = reports;
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
        	
            if (view == null) {
                // A new row is inflated and its child views are cached in a ViewHolder stored as
                // the view tag.
                holder = new ViewHolder();
                LayoutInflater factory = LayoutInflater.from(ProblemFeedbackActivity.this);
                view = factory.inflate(R.layout.feedback_list_item, null);
                holder.dateView = (TextView) view.findViewById(R.id.charge_record_item_text01);
                holder.statusView = (TextView) view.findViewById(R.id.charge_record_item_text02);
                holder.contentView = (TextView) view.findViewById(R.id.charge_record_item_text03);
                holder.statusIcon = (ImageView) view.findViewById(R.id.charge_record_item_img01);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.content);
                holder.deleteView = (TextView) view.findViewById(R.id.delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
                // Recycled rows clear date and status first, because the code below only sets them
                // when the record has a non-blank time or status text.
                holder.dateView.setText("");
                holder.statusView.setText("");
            }
            Feedback deviceReport = deviceReportList.get(position);
            if (deviceReport != null) {
            	if (deviceReport.getStatus() != null) {
            		if (StringUtil.isNotBlank(deviceReport.getStatus().getDesc())) {
                		// Only the description "是" counts as solved; any other non-blank
                		// description shows unsolved, and a blank one leaves the status text
                		// empty.
                		if ("是".equals(deviceReport.getStatus().getDesc())) {
                			SpannableStringBuilder style=new SpannableStringBuilder("状态:已解决"); 
                			// Span 3 to 6 colours the three characters after "状态:", that is 已解决.
                			style.setSpan(new ForegroundColorSpan(Color.parseColor("#22AC38")),3,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                	        holder.statusView.setText(style);
                	        holder.statusIcon.setImageResource(R.drawable.resolved);
                		} else {
                			SpannableStringBuilder style=new SpannableStringBuilder("状态:未解决"); 
                			style.setSpan(new ForegroundColorSpan(Color.parseColor("#A63535")),3,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                	        holder.statusView.setText(style);
                	        holder.statusIcon.setImageResource(R.drawable.unsolved);
                		}
                	}
            	} else {
            		// A record with no status at all is shown as unsolved.
            		SpannableStringBuilder style=new SpannableStringBuilder("状态:未解决"); 
        			style.setSpan(new ForegroundColorSpan(Color.parseColor("#A63535")),3,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
        	        holder.statusView.setText(style);
        	        holder.statusIcon.setImageResource(R.drawable.unsolved);
            	}
            	if (StringUtil.isNotBlank(deviceReport.getReportTime())) {
                	// Shows only the first ten characters of the report time.
                	holder.dateView.setText(deviceReport.getReportTime().substring(0,10));
            	}
            	// The item title is preferred, and the content text is the fallback.
            	if (StringUtil.isNotEmpty(deviceReport.getItem())) {
                	holder.contentView.setText(deviceReport.getItem());
            	} else {
            		holder.contentView.setText(deviceReport.getContent());
            	}
            }
            
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Feedback deviceReport = deviceReportList.get(position);
					// Solved records open read-only. Unsolved ones open for editing only for the
					// user who created them, with request code 3 so that result 2 reloads the
					// list; anyone else gets a message.
					if (deviceReportList.get(position).getStatus() == YesNoType.Y) { 
						Intent intent = new Intent(ProblemFeedbackActivity.this,ProblemFeedbackItemActivity.class);
						intent.putExtra("deviceReport", deviceReport);
						startActivity(intent);
					}else if (AppContext.userId.equals(deviceReportList.get(position).getUserId())) {
						Intent intent = new Intent(ProblemFeedbackActivity.this,ProblemEditActivity.class);
						intent.putExtra("deviceReport", deviceReport);
				        startActivityForResult(intent, 3);
					}else {
						MessageUtil.show(ProblemFeedbackActivity.this, "不是本人禁止此操作");
					}
				}
			});
            
            // Captured so the delete listener can close this row's swipe menu.
            final View itemView = view;
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Kept in a field because the server callback only receives the request
					// parameters, not the row.
					deletePosition = position;
					((SwipeMenuLayout)itemView).close();
					
					Feedback deviceReport = deviceReportList.get(position);
            		
					// The "action" = "delete" entry is how both callbacks tell this request apart
					// from a page load on the same code 4105.
					Map<String,String> params = new HashMap<String,String>(16);
					params.put("action", "delete");
					RequestSender.send(ProblemFeedbackActivity.this, ProblemFeedbackActivity.this, 
							4105, false, deviceReport, params);
				}
			});
            return view;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Each branch clears the list and reloads from row 1; the search branch first stores the
    	// new filters so that loadData picks them up.
    	if (requestCode == 1 && resultCode == 2) {
    		//提交反馈
    		deviceReportList.clear();
    		adapter.notifyDataSetChanged();
    		progressBar.setVisibility(View.VISIBLE);
    		loadData(1);
    	} else if (requestCode == 2 && resultCode == 2) {
    		//查询
    		Bundle bundle = data.getExtras();
    		type = bundle.getString("type");
    		yesOrNo = bundle.getString("yesOrNo");
    		deviceReportList.clear();
    		mListView.hideFooter();
    		progressBar.setVisibility(View.VISIBLE);
    		adapter.notifyDataSetChanged();
    		loadData(1);
    	} else if (requestCode == 3 && resultCode == 2) {
    		//修改反馈
    		deviceReportList.clear();
    		mListView.hideFooter();
    		adapter.notifyDataSetChanged();
    		progressBar.setVisibility(View.VISIBLE);
    		loadData(1);
    	}
    }
	
	/**
	 * Builds a Feedback used as the query filter and sends it with paging parameters; the result
	 * arrives in onCallbackFromThread without an "action" entry.
	 */
	public void loadData(int startRow) {
		Feedback feedback = new Feedback();
		// Users other than system administrators only see their own feedback.
		if(AppContext.userType != UserType.SysAdmin.getCode()){
			feedback.setUserId(AppContext.userId);
		}
		// Maps the chosen user type label to its code string; an unknown label leaves the user
		// type unset.
		if (StringUtil.isNotEmpty(type)) {
			if ("管理员".equals(type)){
				feedback.setUserType("1");
			}
			if ("会员".equals(type)){
				feedback.setUserType("2");
			}
			if ("教练".equals(type)){
				feedback.setUserType("3");
			}
			if ("普通员工".equals(type)){
				feedback.setUserType("4");
			}
			if ("线下代理".equals(type)){
				feedback.setUserType("10");
			}
			if ("线上渠道".equals(type)){
				feedback.setUserType("66");
			}
			if ("系统管理员".equals(type)){
				feedback.setUserType("88");
			}
			if ("其他".equals(type)){
				feedback.setUserType("99");
			}
		}
		// Any non-empty value other than "是" filters for unsolved records.
		if (StringUtil.isNotEmpty(yesOrNo)) {
			if ("是".equals(yesOrNo)){
				feedback.setStatus(YesNoType.Y);
			} else {
				feedback.setStatus(YesNoType.N);
			}
		}
		Map<String,String> prameters = new HashMap<String, String>(16);
		// Pages hold 10 rows, and startRow is 1-based.
		prameters.put("startRow", "" + startRow);
		prameters.put("pageSize", "10");

		RequestSender.send(this, this, 4105, false, feedback, prameters);
	}
	
	@Override
	public void onCallbackFromThreadWithFail(int reqCode,
			Map<String, String> params, ResponseError responseError) {
		// Shows the server message if there is one, otherwise a generic failure text.
		ToastUtil.show(this, responseError != null 
				&& StringUtil.isNotEmpty(responseError.getMessage())?responseError.getMessage():"操作失败");
		// Page loads carry no action, so they reach onLoad, which stops the list's spinners and
		// clears isRunning; a failed delete leaves the paging state alone.
		if (!"delete".equals(params.get("action"))) {
			onLoad();
		}
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onCallbackFromThread(int reqCode, Map<String, String> params,
			ListResult result) {
		String action = params.get("action");
		if(reqCode == 4105){
			if ("delete".equals(action)) {
				// A delete reply is the first item as a string. It counts as success only when it
				// starts with "OK"; otherwise the reply text itself is shown.
				String reply = (String) result.getItems().get(0);
        		if (reply.length() >= 2 && "OK".equals(reply.substring(0, 2))) {
        			Toast.makeText(this, "删除成功！", Toast.LENGTH_LONG).show();
        			deviceReportList.remove(deletePosition);
        			// The server's rows after it move up one: the next page and the total follow.
        			startRow--;
        			dataSize--;
        			if (deviceReportList.size() == 0) {
						noRecord.setVisibility(View.VISIBLE);
					} else {
						noRecord.setVisibility(View.GONE);
					}
        			adapter.notifyDataSetChanged();
        		} else {
        			MessageUtil.show(this, reply);
        		}
        		progressBar.setVisibility(View.GONE);
			} else {
				// A refresh result replaces the list, and a load-more result is appended.
				if (isRefresh) {
					deviceReportList.clear();
					isRefresh = false;
				}
				deviceReportList.addAll(result.getItems());
				// The server total decides whether the load-more footer stays visible.
				dataSize = result.getTotal();
				if (dataSize > deviceReportList.size()) {
					mListView.showFooter();
				} else {
					mListView.hideFooter();
				}
				
				if (deviceReportList.size() == 0) {
					noRecord.setVisibility(View.VISIBLE);
				} else {
					noRecord.setVisibility(View.GONE);
				}
				// Caches the total so that initView can read it the next time this screen starts.
				agentApplication.putCount(TAG, dataSize);
				adapter.notifyDataSetChanged();
				onLoad();
				// The next page starts after the rows now held; for example, 10 rows held gives
				// startRow 11.
				startRow = deviceReportList.size() + 1;
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while another request is running.
		if (!isRunning) {
			isRunning = true;
			
			// Restarts from row 1, and isRefresh makes the result replace the current rows.
			startRow = 1;
			loadData(1);
			isRefresh = true;
		}
	}

	@Override
	public void onLoadMore() {
		// Only requests more when the server total exceeds the loaded count; otherwise it just
		// stops the footer spinner through onLoad.
		if (dataSize > deviceReportList.size()) {
			if (!isRunning) {
				isRunning = true;

				loadData(startRow);
			}
		} else {
			onLoad();
		}
	}
	/**
	 * Runs after each page load, whether it succeeds or fails, to end the pull animations, allow
	 * the next request and stamp the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		isRunning = false;
		mListView.setRefreshTime(DateUtils.getCurrentTime());
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
