/*
 * Shows a grid of poster images and, when one is tapped, opens the poster editor with the user's
 * name, school and phone numbers. onCreate starts LoadPostersTask on a background executor. The
 * task fetches visible links of group "APP_POSTER", downloads any image not yet stored, and saves
 * the raw JSON strings under a per-company preference key. It then sends message 3 to handler,
 * which runs on the main thread. The handler reads that stored list back, parses it into links,
 * hides the progress bar and calls initView to fill the grid.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.tm.hr.domain.UserType;
import com.dravofen.site.link.domain.Link;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.AdImageHelper;
import unnamed.ApiRequests;
import unnamed.LinkGroup;
import unnamed.PreferenceHelper;
import unnamed.LogUtil;
import unnamed.AppPreferences;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.UserInfo;

public class PosterMoreActivity extends BaseActivity {
	public final String tag= PosterMoreActivity.class.getSimpleName();
	
	public List<Link> links = new ArrayList<Link>();
	public List<Bitmap> photos = new ArrayList<Bitmap>();
	public List<String> titles = new ArrayList<String>();
	public ArrayList<View> splashViews = null;
	public SharedPreferences adPrefs;
	public LayoutInflater inflater = null;
	public HashMap<String, String> photoIdByTitle = new HashMap<String, String>();
	public GridView gridView;

	public SharedPreferences companyPrefs;
	public TaskExecutor taskExecutor = new TaskExecutor();
	public SharedPreferences autoPrefs;// 这个存储是否自动的开关

	// 是否自动开关
	public boolean isautomatic;
	public class ViewHolder{
		public ImageView image;
		public TextView text;
	}

	/**
	 * Returns without starting anything when no user is signed in. Coaches get their name and
	 * numbers from the employee record, other users from their profile; for those users
	 * mobileShort stays empty.
	 */
	public final void startCreatePoster(Intent next) {
		if (AppContext.userInfo == null) {
			return;
		}
		SharedPreferences mPrefs = AppPreferences.getPreferences(this);
		UserInfo user = AppContext.getUserInfo();
		String coach = "";
		String mobile = "";
		String school = mPrefs.getString("SCHOOL_NAME", "");
		String mobileShort = "";
		if (AppContext.userType == UserType.Coach.getCode()){
			coach = AgentApplication.getInstance().getEmployee().getName();
			if (AgentApplication.getInstance().getEmployee().getMobile() != null && StringUtil.isNotBlank(AgentApplication.getInstance().getEmployee().getMobile())) {
				mobile = AgentApplication.getInstance().getEmployee().getMobile();
				// A comma list yields two numbers: "a,b,c" and "a,b" both give mobile "a" and
				// mobileShort "b", while "a," gives mobile "a" and mobileShort "" because split
				// drops trailing empty parts.
				if (mobile.contains(",")) {
					String[] numbers = mobile.split(",");
					if (numbers.length > 2) {
						mobile = numbers[0];
						mobileShort = numbers[1];
					} else if (numbers.length > 0) {
						mobile = numbers[0];
						mobileShort = numbers.length > 1 ? numbers[1] : "";
					}
				}
			}

		}else {
			coach = user.getNickname();
			mobile = user.getMobile();
		}

		next.putExtra("coach", coach);
		next.putExtra("school", school);
		next.putExtra("phone", mobile);
		next.putExtra("mobil", mobileShort);
		startActivity(next);

	}
	/**
	 * Keeps only links whose image is already on disk, so photos and titles stay index-aligned
	 * with the grid positions. photoIdByTitle is keyed by name, so two links sharing a name both
	 * resolve to the id of the later one.
	 */
	public final void initView() {
		splashViews = new ArrayList<View>();
		for (int i = 0; i < links.size(); i++) {

			if (AdImageHelper.exists(links.get(i).getId())) {
				photos.add(AdImageHelper.load(links.get(i).getId()));
				titles.add(links.get(i).getName());
				photoIdByTitle.put(links.get(i).getName(), links.get(i).getId());
				splashViews.add(inflater.inflate(R.layout.view_splash, null));
			}
		}

		gridView = (GridView) findViewById(R.id.gridview);
		PosterAdapter pAdapter = new PosterAdapter();
		gridView.setAdapter(pAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(PosterMoreActivity.this, CreatePosterActivity.class);
				// The position indexes titles, which was filled in the same order as the photos
				// the adapter draws.
				intent.putExtra("title", titles.get(position));
				intent.putExtra("photo", photoIdByTitle.get(titles.get(position)));
				startCreatePoster(intent);

			}
		});
	}

	/**
	 * Draws one cell per loaded photo, reading the activity's photos list by position.
	 */
	public class PosterAdapter extends BaseAdapter{

		public ViewHolder holder;

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated once and its views are cached in the tag. A recycled row gets
			// its text cleared and its image replaced.
			if(convertView == null){
				convertView=getLayoutInflater().inflate(R.layout.poster_list_item, null);
				holder=new ViewHolder();
				holder.image = ((ImageView)convertView.findViewById(R.id.img));
				holder.text = ((TextView)convertView.findViewById(R.id.text));
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
				holder.text.setText("");
			}
			holder.image.setImageBitmap(photos.get(position));
			return convertView;
		}
		
	}
	
	public class LoadPostersTask implements Runnable {

		@Override
		public void run() {
			try {
				Link query = new Link();
				query.setVisible(1);
				query.setGroup(new LinkGroup());
				query.getGroup().setId("APP_POSTER");

				List<String> nlinks = new ArrayList<String>();
				// Set only after a successful request, so a failed one leaves the stored list as
				// it was instead of writing an empty string over it.
				boolean listed = false;
				try {
					// If the request throws, nlinks stays empty and the stored list of this
					// company is kept.
					nlinks.addAll(	ApiRequests.listLinks(query, 1, 10));
					listed = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				String adds = "";
				for (String m : nlinks) {
					// Entries are joined with a four-comma separator, which the handler splits on.
					adds += m + ",,,,";
					Link link = JSON.parseObject(m, Link.class);

					if (!AdImageHelper.exists(link.getId())) {
						String url = AppContext.getServerAddress() + link.getPhotoPath();
						AdImageHelper.download(url, link.getId());

					}
				}
				if (adds.length() != 0) {
					// Removes the trailing separator, e.g. "A,,,,B,,,," becomes "A,,,,B".
					adds = adds.substring(0, adds.length() - 4);
				}
				String companyId = PreferenceHelper.getPreferences(
						PosterMoreActivity.this).getString("companyId", "");

				// Uses the same fallback id as the handler so both read and write the same key.
				if ("".equals(companyId))
					companyId = "0591";
				if (listed) {
					adPrefs.edit().putString("FullScreenAD" + companyId, adds).commit();
				}

				// Sent even when the request failed, so the handler still shows the previously
				// stored posters.
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("msg", 3);
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
				LogUtil.error(tag, e);
			}

		}

	}

	 /**
	  * Built in a field initializer while the activity is constructed, so it handles messages on
	  * the main thread, where views may be changed.
	  */
	 public Handler handler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 // Skips the work when the activity is already closing.
			 if (isFinishing())
				 return;
			 try{
				 Bundle data = msg.getData();
				 int msgObj = data.getInt("msg");
				 switch (msgObj) {
					 case 3:
					 {
						 String companyId = PosterMoreActivity.this.companyPrefs.getString("companyId", "");
						 if("".equals(companyId))
							 companyId="0591";
						 if(StringUtil.isNotBlank(companyId)){
							 String scads = adPrefs.getString("FullScreenAD"+companyId, "");
							 if(scads.length()!=0){
								 String[] adsArray = scads.split(",,,,");
								 List<String> newAdd = Arrays.asList(adsArray);
								 for (String m : newAdd) {
									 Link link;
									 // A malformed entry is logged and skipped, so the rest of the
									 // list still loads.
									 try {
										 link = JSON.parseObject(m,Link.class);
										 PosterMoreActivity.this.links.add(link);
									 } catch (Exception e) {
										 LogUtil.error(tag, e);
									 }

								 }
							 }
							 progressBar.setVisibility(View.GONE);
							 initView();
						 }

					 }
					 break;
					 default:
						 break;
				 }
			 } catch (Exception e) {
				 LogUtil.error(tag, e);
			 }
		 }
	 };
	public ProgressBar	progressBar;

	/**
	 * The task starts before companyPrefs and progressBar are assigned. The handler reads them
	 * only after onCreate returns, because its message waits in the main thread's queue until
	 * then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poster_more);
		adPrefs = PreferenceHelper.getPreferences(this);
		inflater = getLayoutInflater();
		LoadPostersTask loadPostersTask = new LoadPostersTask();
		taskExecutor.getExecutor().execute(loadPostersTask);
		
		// 获取公司id的存储
		companyPrefs = PreferenceHelper.getPreferences(this);

		// The switch reads as true when the key has never been stored.
		autoPrefs = getSharedPreferences("isautomatic", MODE_PRIVATE);// 获取存储的数据开关

		// 默认值 是
		isautomatic = autoPrefs.getBoolean("yesorno", true);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void posterBackBtn(View v){
		this.finish();
	}
}
