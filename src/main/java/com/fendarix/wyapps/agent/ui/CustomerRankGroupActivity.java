/*
 * Shows a ranking screen as five swipeable pages of CustomerRankFragment, each chosen by a tab
 * label and marked by a sliding underline. onCreate inflates the layout and then runs three setup
 * steps. initView binds the tabs, back button, underline and pager; initTabOffsets sizes the
 * underline and computes each tab's left offset; initFragments builds the pages from the date
 * range and sort extras of the launching Intent. A tab click only moves the pager, and the
 * page-change listener then recolors the tabs and animates the underline from the previous page's
 * offset to the new one. currentPage records the page the underline sits under and is read on each
 * page change.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravofen.android.base.BaseFragmentActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 排行榜分组界面
 */
public class CustomerRankGroupActivity extends BaseFragmentActivity {
    public final String tag = CustomerRankGroupActivity.class.getSimpleName();

    public ViewPager viewPager;

    public ImageView backButton;
    /**
     * Underline under the selected tab, one fifth of the screen wide; only animations move it, so
     * every offset below is measured from where the layout places it.
     */
    public ImageView bottomLine;

    public TextView schoolTab;
    public TextView coachTab;
    public TextView studentTab;
    public TextView agentTab;
    public TextView onlineTab;

    /**
     * Filled from the Intent extras in initFragments; null when the launcher did not supply them.
     */
    public String beginDate;
    public String endDate;
    // 排序方式
    public String sortType;

    /**
     * Index of the page the underline was last moved to; it starts at 0 to match the first page,
     * and onPageSelected reads it as the start point of the next animation.
     */
    public int currentPage = 0;
    /**
     * Left offsets in pixels of the five tabs, set by initTabOffsets: tab0X stays 0 and each later
     * one is that many whole tab widths.
     */
    public int tab0X = 0, tab1X, tab2X, tab3X, tab4X;

    // 保存Fragment的ArrayList
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rank_group);
        // The three calls must stay in this order: initView looks up bottomLine and viewPager,
        // which initTabOffsets and initFragments then use, so swapping them would dereference null
        // fields.
        initView();
        initTabOffsets();
        initFragments();
    }

    /**
     * Only defers to the base activity; nothing is saved or refreshed here, and the same holds for
     * onPause below.
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each tab is given a TabClickListener holding its page index 0 to 4, so this order must match
     * the order in which initFragments adds the fragments.
     */
    public final void initView() {
        schoolTab = (TextView)findViewById(R.id.fragment_customer_rank_group_school);
        coachTab = (TextView)findViewById(R.id.fragment_customer_rank_group_coach);
        studentTab = (TextView)findViewById(R.id.fragment_customer_rank_group_student);
        agentTab = (TextView)findViewById(R.id.fragment_customer_rank_group_agent);
        onlineTab = (TextView)findViewById(R.id.fragment_customer_rank_group_online);
        Calendar calendar = Calendar.getInstance();
        /** 月份和日期不足两位时前面补0 **/
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);//注意月份从0开始算的  所以要加1
        month = (month.length() == 1 ? "0"+month : month) + "月";
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        day = (day.length() == 1 ? "0" + day : day) + "日";
        schoolTab.setOnClickListener(new TabClickListener(0));
        coachTab.setOnClickListener(new TabClickListener(1));
        studentTab.setOnClickListener(new TabClickListener(2));
        agentTab.setOnClickListener(new TabClickListener(3));
        onlineTab.setOnClickListener(new TabClickListener(4));

        bottomLine = (ImageView)findViewById(R.id.fragment_customer_rank_group_bottom_line);
        viewPager = (ViewPager)findViewById(R.id.fragment_customer_rank_group_viewpager);

        // The back arrow only finishes this activity, returning to whatever started it.
        backButton = (ImageView)findViewById(R.id.fragment_customer_new_student_backbtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initFragments() {
        // The extras are read under the keys mBegin, mending and mSort and put into a list in the
        // order begin, end, sort. The same list object goes to all five fragments, and a missing
        // key gives null, which then sits in the list.
        Intent intent = getIntent();
        beginDate = intent.getStringExtra("mBegin");
        endDate = intent.getStringExtra("mending");
        sortType = intent.getStringExtra("mSort");
        ArrayList<String> dataList = new ArrayList<String>();
        dataList.add(beginDate);
        dataList.add(endDate);
        dataList.add(sortType);

        // The first argument runs 1 to 5 while the tab index runs 0 to 4, so fragment position i
        // gets i + 1.
        CustomerRankFragment schoolRankFragment = CustomerRankFragment.newInstance(1,dataList,true);
        CustomerRankFragment coachRankFragment = CustomerRankFragment.newInstance(2,dataList,true);
        CustomerRankFragment studentRankFragment = CustomerRankFragment.newInstance(3,dataList,true);
        CustomerRankFragment agentRankFragment = CustomerRankFragment.newInstance(4,dataList,true);
        CustomerRankFragment onlineRankFragment = CustomerRankFragment.newInstance(5,dataList,true);

        fragments.clear();//可以不写
        fragments.add(schoolRankFragment);
        fragments.add(coachRankFragment);
        fragments.add(studentRankFragment);
        fragments.add(agentRankFragment);
        fragments.add(onlineRankFragment);

        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
                fragments));
        // onPageSelected fires for swipes and for the setCurrentItem calls made by
        // TabClickListener alike, so it is the one place where tab state changes.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化滑动条
     */
    public final void initTabOffsets() {
        int windowWidth;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
        // The underline is 6 pixels high and one tab wide.
        LinearLayout.LayoutParams slideLayout = new LinearLayout.LayoutParams(windowWidth/5,6);
        bottomLine.setLayoutParams(slideLayout);
        tab0X = 0;
        // For a 1080-pixel window tabWidth is 216, giving offsets 0, 216, 432, 648 and 864.
        // Integer division leaves any remainder pixels, such as 2 for a 1082-pixel window, to the
        // right of the last tab.
        int tabWidth = (int) (windowWidth / 5.0);
        tab1X = tabWidth;
        tab2X = tabWidth * 2;
        tab3X = tabWidth * 3;
        tab4X = tabWidth * 4;
    }

    /**
     * Each listener keeps one fixed page index; a click only asks the pager to change page, and
     * the coloring and underline move happen in MyOnPageChangeListener.
     */
    public class TabClickListener implements View.OnClickListener {
        public int tabIndex;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * 实现OnPageChangeListener监听，来控制指示条移动
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Each case highlights the tab at index with the fixed color, sets the other four to
         * R.color.tab_text, and then picks a TranslateAnimation from the offset of currentPage to
         * the offset of index. TranslateAnimation takes fromX, toX, fromY and toY as pixel deltas
         * from the underline's laid-out position, and Y stays 0.
         */
        @Override
        public void onPageSelected(int index) {
            // Stays null for an index outside 0 to 4. In that case nothing is recolored and the
            // underline does not move, though currentPage is still updated.
            Animation currentLeftAnimation = null;

            switch (index){
                case 0:
                    schoolTab.setTextColor(Color.parseColor("#55aded"));
                    coachTab.setTextColor(getResources().getColor(R.color.tab_text));
                    studentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    agentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineTab.setTextColor(getResources().getColor(R.color.tab_text));

                    // Moving to page 0 always ends at offset 0; from page 3 on a 1080-pixel screen
                    // the line slides from 648 back to 0.
                    if(currentPage == 1){
                        currentLeftAnimation = new TranslateAnimation(tab1X, 0, 0, 0);
                    }else if(currentPage == 2){
                        currentLeftAnimation = new TranslateAnimation(tab2X, 0, 0, 0);
                    }else if(currentPage == 3){
                        currentLeftAnimation = new TranslateAnimation(tab3X, 0, 0, 0);
                    }else if(currentPage == 4){
                        currentLeftAnimation = new TranslateAnimation(tab4X, 0, 0, 0);
                    }else {
                        // Reached when currentPage is already 0, so the animation starts and ends
                        // at 0 and the line stays where it is.
                        currentLeftAnimation = new TranslateAnimation(0, 0, 0, 0);
                    }
                    break;

                case 1:
                    schoolTab.setTextColor(getResources().getColor(R.color.tab_text));
                    coachTab.setTextColor(Color.parseColor("#55aded"));
                    studentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    agentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineTab.setTextColor(getResources().getColor(R.color.tab_text));

                    if(currentPage == 0){
                        // From the first page this slides from 0 to 216 pixels on a 1080-pixel
                        // screen.
                        currentLeftAnimation = new TranslateAnimation(tab0X, tab1X, 0, 0);
                    }else if(currentPage == 2){
                        currentLeftAnimation = new TranslateAnimation(tab2X, tab1X, 0, 0);
                    }else if(currentPage == 3){
                        currentLeftAnimation = new TranslateAnimation(tab3X, tab1X, 0, 0);
                    }else if(currentPage == 4){
                        currentLeftAnimation = new TranslateAnimation(tab4X, tab1X, 0, 0);
                    }else {
                        // The same-page case in each branch animates from an offset to itself,
                        // which leaves the line still.
                        currentLeftAnimation = new TranslateAnimation(tab1X, tab1X, 0, 0);
                    }
                    break;

                case 2:
                    schoolTab.setTextColor(getResources().getColor(R.color.tab_text));
                    coachTab.setTextColor(getResources().getColor(R.color.tab_text));
                    studentTab.setTextColor(Color.parseColor("#55aded"));
                    agentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineTab.setTextColor(getResources().getColor(R.color.tab_text));

                    if(currentPage == 0){
                        currentLeftAnimation = new TranslateAnimation(tab0X, tab2X, 0, 0);
                    }else if(currentPage == 1){
                        currentLeftAnimation = new TranslateAnimation(tab1X, tab2X, 0, 0);
                    }else if(currentPage == 3){
                        // Moving left from page 3 to page 2 gives a negative step, 648 to 432 on a
                        // 1080-pixel screen.
                        currentLeftAnimation = new TranslateAnimation(tab3X, tab2X, 0, 0);
                    }else if(currentPage == 4){
                        currentLeftAnimation = new TranslateAnimation(tab4X, tab2X, 0, 0);
                    }else {
                        currentLeftAnimation = new TranslateAnimation(tab2X, tab2X, 0, 0);
                    }
                    break;
                    
                case 3:
                    schoolTab.setTextColor(getResources().getColor(R.color.tab_text));
                    coachTab.setTextColor(getResources().getColor(R.color.tab_text));
                    studentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    agentTab.setTextColor(Color.parseColor("#55aded"));
                    onlineTab.setTextColor(getResources().getColor(R.color.tab_text));

                    if(currentPage == 0){
                        currentLeftAnimation = new TranslateAnimation(tab0X, tab3X, 0, 0);
                    }else if(currentPage == 1){
                        currentLeftAnimation = new TranslateAnimation(tab1X, tab3X, 0, 0);
                    }else if(currentPage == 2){
                        currentLeftAnimation = new TranslateAnimation(tab2X, tab3X, 0, 0);
                    }else if(currentPage == 4){
                        currentLeftAnimation = new TranslateAnimation(tab4X, tab3X, 0, 0);
                    }else {
                        currentLeftAnimation = new TranslateAnimation(tab3X, tab3X, 0, 0);
                    }
                    break;

                case 4:
                    schoolTab.setTextColor(getResources().getColor(R.color.tab_text));
                    coachTab.setTextColor(getResources().getColor(R.color.tab_text));
                    studentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    agentTab.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineTab.setTextColor(Color.parseColor("#55aded"));

                    if(currentPage == 0){
                        // Tapping the last tab while on the first slides the full distance, 0 to
                        // 864 on a 1080-pixel screen, in one 300 ms animation.
                        currentLeftAnimation = new TranslateAnimation(tab0X, tab4X, 0, 0);
                    }else if(currentPage == 1){
                        currentLeftAnimation = new TranslateAnimation(tab1X, tab4X, 0, 0);
                    }else if(currentPage == 2){
                        currentLeftAnimation = new TranslateAnimation(tab2X, tab4X, 0, 0);
                    }else if(currentPage == 3){
                        currentLeftAnimation = new TranslateAnimation(tab3X, tab4X, 0, 0);
                    }else {
                        currentLeftAnimation = new TranslateAnimation(tab4X, tab4X, 0, 0);
                    }
                    break;
            }

            // Updated only after the animation is chosen, because every branch above reads
            // currentPage as the page being left; moving this earlier would make each animation
            // start where it ends.
            currentPage = index;

            if(currentLeftAnimation != null){
                // Fill-after keeps the underline drawn at the end offset once the 300 ms run
                // finishes. Without it the line would snap back to offset 0, and the next
                // animation's start offset would no longer match what is on screen.
                currentLeftAnimation.setFillAfter(true);
                currentLeftAnimation.setDuration(300);
                bottomLine.startAnimation(currentLeftAnimation);
            }

        }

        /**
         * Scroll progress and scroll state are ignored, so the underline moves only when a page is
         * selected, not while the finger drags.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageScrollStateChanged(int index) { }
    }
}
