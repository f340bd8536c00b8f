/*
 * Shows a swipeable pager of advertisement images, one page per link held by the application, or a
 * single placeholder page when that list is null or empty. onCreate builds one indicator dot per
 * page, and the page-change listener highlights the dot at the selected position. The inner
 * adapter inflates each page on demand, loads its bitmap by link id and records it in the bitmaps
 * map under its position. destroyItem recycles that page's bitmap, and clear(), run from
 * onDestroy, recycles whatever is left and drops the links. The adapter takes its page count from
 * the indicators array, so onCreate sizes that array before setting the adapter.
 */
package com.fendarix.wyapps.agent.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravofen.android.base.BaseActivity;
import com.dravofen.site.link.domain.Link;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdImageHelper;
import unnamed.LogUtil;

public class CustomerAdActivity extends BaseActivity{
	private final String tag=CustomerAdActivity.class.getSimpleName();
	private ViewPager viewPager=null;
	private LinearLayout indicatorGroup=null;
	/**
	 * One dot per page; its length is the page count that getCount reports.
	 */
	private ImageView[] indicators=null;
	private LayoutInflater inflater=null;
	private AgentApplication application;
	private List<Link> links;
	/**
	 * Bitmaps loaded by the adapter, keyed by page position; a position's entry is overwritten
	 * whenever that page is instantiated again.
	 */
	private HashMap<Integer, Bitmap> bitmaps=new HashMap<Integer, Bitmap>();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		inflater=getLayoutInflater();
		setContentView(R.layout.fragment_customer_advertisement);
		application=(AgentApplication)getApplication();
		links=application.getLinks();
		Button backBtn=(Button)findViewById(R.id.fragment_customer_advertisement_backbtn);
		final Button todayBtn=(Button)findViewById(R.id.fragment_customer_advertisement_settingbtn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				finish();
			}
		});
		todayBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				Toast.makeText(CustomerAdActivity.this,"暂无优惠活动信息!",Toast.LENGTH_LONG).show();
			}
		});
		// One page (the placeholder image) when there are no links
		int len=1;
		if(links!=null && links.size()!=0){
			len=links.size();
		}
		// With three links, three dots are made, and the first is drawn focused to match the
		// pager's starting page 0.
		indicators=new ImageView[len];
		viewPager=(ViewPager)findViewById(R.id.fragment_customer_advertisement_viewpager);
		indicatorGroup=(LinearLayout)findViewById(R.id.fragment_customer_advertisement_btmviewgroup);
		for(int i=0;i < len;i++){
			indicators[i]=new ImageView(this);
			// These fixed 10x10 params are replaced by the wrap-content params set just below; the
			// 10-pixel right margin spaces the dots.
			indicators[i].setLayoutParams(new ViewGroup.LayoutParams(10,10));
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(0,0,10,0);
			indicators[i].setLayoutParams(params);
			if(i == 0){
				indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}
			else{
				indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			indicatorGroup.addView(indicators[i]);
		}
		// Only one page on each side of the current one is kept, so pages further away go through
		// destroyItem and are reloaded by instantiateItem when revisited.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new AdPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0){
			}
			@Override
			public void onPageScrolled(int arg0,float arg1,int arg2){
			}
			@Override
			public void onPageSelected(int position){
				// Every dot is redrawn on each selection, so only the dot at position ends up
				// focused.
				for(int i=0;i < indicators.length;i++){
					if(i == position){
						indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
					}
					else{
						indicators[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
			}
		});
	}
	public class AdPagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(View container,int position,Object object){
			try{
				// The isRecycled check avoids recycling a bitmap twice; the map entry itself is
				// left in place, and any exception is logged rather than thrown.
				if(bitmaps.get(position)!=null && !bitmaps.get(position).isRecycled()){
					bitmaps.get(position).recycle();
					System.out.println("-----回收-imgMap-----");
				}
				((ViewPager)container).removeView((View)object);
			}catch (Exception e) {
				LogUtil.error(tag,e);
			}
		}
		@Override
		public void finishUpdate(View arg0){
		}
		@Override
		public int getCount(){
			return indicators.length;
		}
		@Override
		public int getItemPosition(Object object){
			return super.getItemPosition(object);
		}
		@Override
		public Object instantiateItem(View container,int position){
			TextView btn=null;
			ImageView img=null;
			View page=null;
			page=inflater.inflate(R.layout.view_module03,null);
			img=((ImageView)page.findViewById(R.id.module03_view_img));
			 btn=(TextView)page.findViewById(R.id.module03_view_btn);
			 Bitmap bm=null;
			// The placeholder branch runs only with no links, which matches the single page;
			// otherwise position is below links.size() because the count equals that size.
			if(links!=null && links.size()!=0){
				bm=AdImageHelper.loadAdImage(links.get(position).getId());
				bitmaps.put(position, bm);
				img.setImageBitmap(bm);
			}else{
				img.setImageResource(R.drawable.no_ad_img);
			}
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0){
					Toast.makeText(CustomerAdActivity.this,"暂无优惠活动信息!",Toast.LENGTH_LONG).show();
				}
			});
			((ViewPager)container).addView(page,0);
			return page;
		}
		@Override
		public boolean isViewFromObject(View view,Object object){
			// Each page is identified by its root view, which instantiateItem returns as the page
			// key.
			return view == object;
		}
		@Override
		public void restoreState(Parcelable arg0,ClassLoader arg1){
		}
		@Override
		public Parcelable saveState(){
			// No adapter state is saved, and restoreState ignores what it is given.
			return null;
		}
		@Override
		public void startUpdate(View arg0){
		}
	}
	@Override
	public void onDestroy(){
		// Recycles any bitmaps still held by pages that were never destroyed.
		clear();
		super.onDestroy();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onRestart(){
		super.onRestart();
	}
	/**
	 * After this the map is empty and links is null, so any page instantiated later would show the
	 * placeholder image.
	 */
	public final void clear(){
		System.out.println("----clear()----");
		for(Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()){
			Bitmap bitmap=entry.getValue();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				System.out.println("----finish-图片---");
			}
		}
		bitmaps.clear();
		links=null;
	}
}
