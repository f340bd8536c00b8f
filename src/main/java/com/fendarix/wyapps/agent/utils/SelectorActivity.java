/*
 * Shows a single-choice list and returns the tapped entry as the "select" extra with result code
 * 5. Items come from the "selectList" intent extra; when that is empty they are built on the
 * executor, either from AgentFeeModeUtil values for the "name" extra or from coach names, then
 * posted to the main thread through handler and updateRunnable. Coaches are fetched with a query
 * of up to 200 and then cached on AgentApplication, so later loads reuse them. The refresh button,
 * shown only for a named list with no passed items, rebuilds the list the same way.
 */
package com.fendarix.wyapps.agent.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.dravofen.tm.hr.domain.JobTitle;
import com.dravofen.tm.hr.domain.WorkStatus;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtil;
import unnamed.ApiRequests;
import unnamed.LogUtil;
import unnamed.TaskExecutor;
import unnamed.ListResult;
import unnamed.AgentFeeModeUtil;
import unnamed.Coach;

/** 选择列表，选中项通过 "select" 返回 */
public class SelectorActivity extends BaseActivity {

	public static final String TAG = SelectorActivity.class.getSimpleName();
	
	public ListView listView;
	public ImageView backButton;
	public TextView titleView;
	public String title;
	public ArrayList<String> selectList;
	public Handler handler = null;
    public List<Coach> employees = new ArrayList<Coach>();	
	public ProgressBar progressBar;
	
	public ImageView refreshButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector);
		
		app = (AgentApplication) getApplication();
		handler = new Handler();
		
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (ListView) findViewById(R.id.select_listview);
		refreshButton = (ImageView) findViewById(R.id.refresh_now);
		// A null extra becomes an empty list so the size checks below never see null.
		selectList = getIntent().getStringArrayListExtra("selectList"); 
		if(selectList == null){
			selectList = new ArrayList<String>();
		}
		
		title = getIntent().getStringExtra("title");
		final String name = getIntent().getStringExtra("name");
		
		if(!StringUtil.isEmpty(name) && selectList.size() == 0){
			refreshButton.setVisibility(View.VISIBLE);
		}else      {
			refreshButton.setVisibility(View.GONE);
		}

		// Passed-in items are shown at once; otherwise the spinner stays visible until
		// updateRunnable hides it.
		if (!showCachedList()) {
			progressBar.setVisibility(View.VISIBLE);
			executor.getExecutor().execute(new Runnable() {
				
				@Override
				public void run() {
					if(StringUtil.isNotBlank(name)){
						// A blank first entry lets the user pick an empty value at position 0.
						selectList.add("");
						List<String> schoollist = AgentFeeModeUtil.getValues(name);
						// When there are two or more values and the first two are equal, only the
						// first is added, e.g. ["A","A"] gives "", "A" while ["A","B"] gives "",
						// "A", "B"; a single value is added as is.
						if(schoollist.size()>1){
							if(schoollist.get(0).equals(schoollist.get(1))){
								selectList.add(schoollist.get(0));
							}else {
								selectList.addAll(AgentFeeModeUtil.getValues(name));
							}
						}else {
							selectList.addAll(AgentFeeModeUtil.getValues(name));
						}
						
					}else {
						try {
							if (app.getEmployees() == null) {
								Coach filter = new Coach();
								filter.setTechTitle(JobTitle.Coach);
								filter.setStatus(WorkStatus.Normal);
								// Asks for page 1 with up to 200 coaches that have the coach title
								// and normal status.
								ListResult<Coach> result = ApiRequests.queryCoaches(filter, 1, 200);
								employees = result.getItems();
							} else {
								employees = app.getEmployees();
							}
							selectList.add("");
							for(Coach s:employees){
								selectList.add(s.getName());
							}
							app.setEmployees(employees);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.error(TAG, e);
						}
					}
					// Posted to the main thread because the adapter and progress bar must be
					// touched there.
					handler.post(updateRunnable);
				}
			});
			
		}
		
		backButton = (ImageView) findViewById(R.id.select_back);
		titleView = (TextView) findViewById(R.id.select_top);
		titleView.setText(title);
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes selectList directly, so position 0 returns the blank entry.
				intent.putExtra("select", selectList.get(position));
				setResult(5, intent);
				finish();
			}
		});
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The list is rebuilt into a new list, which the screen shows once it is full. Once
				// employees are cached on the application, refresh reuses them instead of querying again.
				final ArrayList<String> fresh = new ArrayList<String>();
				progressBar.setVisibility(View.VISIBLE);
				executor.getExecutor().execute(new Runnable() {
					
					@Override
					public void run() {

						if(StringUtil.isNotBlank(name)){
							fresh.add("");
							List<String> schoollist = AgentFeeModeUtil.getValues(name);
							if(schoollist.size()>1){
								if(schoollist.get(0).equals(schoollist.get(1))){
									fresh.add(schoollist.get(0));
								}else {
									fresh.addAll(AgentFeeModeUtil.getValues(name));
								}
							}else {
								fresh.addAll(AgentFeeModeUtil.getValues(name));
							}
							
						}else {
							try {
								if (app.getEmployees() == null) {
									Coach filter = new Coach();
									filter.setTechTitle(JobTitle.Coach);
									filter.setStatus(WorkStatus.Normal);
									ListResult<Coach> result = ApiRequests.queryCoaches(filter, 1, 200);
									employees = result.getItems();
								} else {
									employees = app.getEmployees();
								}
								fresh.add("");
								for(Coach s:employees){
									fresh.add(s.getName());
								}
								app.setEmployees(employees);
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.error(TAG, e);
							}
						}
						handler.post(() -> {
							selectList = fresh;
							updateRunnable.run();
						});
					}
				});
				
				
			}
		});
	}
	
	
	/**
	 * 
	 * Show cached select list; if it is empty, return false.
	 */
	public final boolean showCachedList() {
		if (selectList == null || selectList.size() == 0) {
			return false;
		}

		SelectorAdapter adapter = new SelectorAdapter();
		listView.setAdapter(adapter);
		return true;
	}
	
	public TaskExecutor executor = new TaskExecutor();
	public AgentApplication app;
	/**
	 * Hides the spinner and sets a new adapter over the current selectList; used after both the
	 * first load and a refresh.
	 */
	public Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			progressBar.setVisibility(View.GONE);
			SelectorAdapter adapter = new SelectorAdapter();
			listView.setAdapter(adapter);
		}
		
	};

	/**
	 * Reads the selectList field on every call, so it reflects whichever list the activity holds
	 * when the ListView asks.
	 */
	public class SelectorAdapter extends BaseAdapter {
		public ViewHolder holder;

		@Override
		public int getCount() {
			return selectList.size();
		}

		/**
		 * getItem and getItemId return fixed values; the click listener reads selectList itself.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused through the ViewHolder stored in the view's
			// tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(SelectorActivity.this);
				convertView = inflater.inflate(R.layout.select_list_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.select_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.label.setText("");
			}
			holder.label.setText(selectList.get(position));
			return convertView;
		}
		
	}

	public class ViewHolder {
		public TextView label;

	}
	
}
