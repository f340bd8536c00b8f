/*
 * Hosts a two-page ViewPager with a chat list fragment at index 0 and a contacts fragment at index
 * 1, plus two tab labels and a sliding indicator bar under them. onCreate measures the screen,
 * stores half its width in indicatorWidth, then calls initView, which sizes the bar, fills the
 * fragment list in that fixed order and wires the pager and click listeners. Tab clicks only move
 * the pager. The page listener then recolours the tabs, slides the bar and updates currentIndex,
 * which the click handler reads to skip moves to the page already shown. refreshChat and
 * refreshContacts look fragments up by position, so they rely on that order.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dravofen.android.base.BaseFragmentActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.adapter.MyFragmentPagerAdapter;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.util.ArrayList;

public class MessageFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	public final String TAG = MessageFragmentActivity.class.getSimpleName();
	public ImageView backButton;
	public TextView tab01;
	public TextView tab02;
	public ImageView bottomImage;
	public ViewPager viewPager;
	public FragmentManager fragmentManager;
	public int indicatorWidth;
	/**
	 * Only onPageSelected updates this, after comparing it with the new page; the click handler
	 * just reads it.
	 */
	public int currentIndex = 0;	//默认设置当前页面为0
	/**
	 * The order is fixed by initView and the refresh methods cast by index, so reordering the list
	 * breaks them with a ClassCastException.
	 */
	public	ArrayList<Fragment> fragments = new ArrayList<Fragment>(); 
	public Button searchButton;
	public ImageView addFriendButton;
	/** 
	 * 更新联系人 列表
	 */
	public void refreshContacts(){
		// Index 1 is the contacts fragment added second in initView; calling this before initView
		// has filled the list throws IndexOutOfBoundsException.
		MessageContactsFragment friendFragment = (MessageContactsFragment)fragments.get(1);
		friendFragment.refresh();
	}
	/** 
	 * 更新聊天列表
	 */
	public void refreshChat(){
		MyMessageChatFragment chatFragment = (MyMessageChatFragment)fragments.get(0);
		chatFragment.refresh();
	}
	
	/**
	 * Must run after onCreate has set the content view, fragmentManager and indicatorWidth,
	 * because the layout params and the pager adapter read them.
	 */
	public final void initView() {
		backButton = (ImageView) findViewById(R.id.message_backbtn);
		searchButton = (Button) findViewById(R.id.message_searchbtn);
		tab01 = (TextView) findViewById(R.id.message_tab01);
		tab02 = (TextView) findViewById(R.id.message_tab02);
		viewPager = (ViewPager) findViewById(R.id.message_vPager);
		bottomImage = (ImageView) findViewById(R.id.message_bottomimg);
		addFriendButton = (ImageView) findViewById(R.id.message_add_friendbtn);
		//图片格式底部宽度和高度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, 5);//第一个参数为底部线条动画的宽度
		//第二个参数为底部线条的高度
		bottomImage.setLayoutParams(params);
		MyMessageChatFragment chatFragment = new MyMessageChatFragment();
		MessageContactsFragment messageContactsFragment = new MessageContactsFragment();
		fragments.add(chatFragment);
		fragments.add(messageContactsFragment);
		viewPager.setAdapter(new MyFragmentPagerAdapter(fragmentManager, fragments));
		viewPager.setCurrentItem(0); //显示第一个页面
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		backButton.setOnClickListener(this);
		tab01.setOnClickListener(this);
		tab02.setOnClickListener(this);
		addFriendButton.setOnClickListener(this);
	}
	/** 
   	 * 顶部Title按钮点击监听事件
   	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.message_searchbtn:
			startActivity(new Intent(this,MessageSearchActivity.class));
			break;
		case R.id.message_add_friendbtn:
			startActivity(new Intent(this,MessageFindFriendActivity.class));
			break;
		case R.id.message_backbtn:
			this.finish();
			break;
		case R.id.message_tab01:
			// Clicking the tab that is already shown does nothing; the colour and indicator
			// changes for a real switch happen in onPageSelected.
			if (currentIndex != 0)
				viewPager.setCurrentItem(0);
			break;
		case R.id.message_tab02:
			if (currentIndex != 1)
				viewPager.setCurrentItem(1);
			break;
		}
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_layout);
        fragmentManager = getSupportFragmentManager();
        //显示器尺寸的功能
        DisplayMetrics dis = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dis);
        // Integer division drops an odd pixel, e.g. 1081 px gives 540.
        indicatorWidth = dis.widthPixels / 2;
        initView();
    }
	/** 
	 * Viewpager 页改变是监听事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageSelected(int index) {
			// Stays null when the selected page equals currentIndex, so no slide plays and the bar
			// keeps its place.
			Animation animation = null;
			switch (index) {
			case 0: 
				tab01.setTextColor(MessageFragmentActivity.this.getResources().getColor(R.color.tab_select));
				tab02.setTextColor(MessageFragmentActivity.this.getResources().getColor(R.color.tab_text));
				if (currentIndex == 1) {
					// TranslateAnimation offsets are relative to the bar's laid-out spot under the
					// first tab, so this slides from indicatorWidth back to 0.
					animation = new TranslateAnimation(indicatorWidth , 0, 0, 0);
				}
				break;
			case 1:
				tab01.setTextColor(MessageFragmentActivity.this.getResources().getColor(R.color.tab_text));
				tab02.setTextColor(MessageFragmentActivity.this.getResources().getColor(R.color.tab_select));
				if (currentIndex == 0) {
					animation = new TranslateAnimation(0, indicatorWidth, 0, 0);
				}
				break;
			}
			// Must come after the switch, because the checks above need the previous page.
			currentIndex = index;
			if (animation != null) {
				// Fill-after keeps the bar at its end offset once the 200 ms slide finishes;
				// without it the bar would snap back under the first tab.
				animation.setFillAfter(true);
				animation.setDuration(200);
				bottomImage.startAnimation(animation);
			}
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	@Override
    public void onRestart() {
    	super.onRestart();
    	// onRestart runs when this stopped activity comes back to the front, for example on return
    	// from the search screen, so the chat list is reloaded then.
    	refreshChat();
    }
    @Override
    public void onPause(){
    	super.onPause();
    }
    
	@Override
	public void onDestroy() {
		AgentApplication.getInstance().syncPending();
		super.onDestroy();
	}

		
}
