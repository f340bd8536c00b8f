/*
 * Shows a two-tab pager of CustomerListFragment pages for one CustomerReport. The report and a
 * position index arrive in the launching Intent. onCreate runs initView, initCursor and
 * initFragments in that order. initView sets the title from the report owner and wires the tab and
 * back clicks. initCursor sizes the underline to half the screen, and initFragments builds both
 * fragments and attaches the adapter. Tab taps move the pager, and the page-change listener
 * recolours the tabs and slides the underline, using currentPage to know where it slides from. Any
 * activity result refreshes both fragments.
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

import unnamed.CustomerReport;

/**
 * @ClassName CustomerReportActivity
 * @description 客户报备页面
 */
public class CustomerReportActivity extends BaseFragmentActivity {
    public final String TAG = CustomerReportActivity.class.getSimpleName();
    //界面控件
    public TextView topText;
    public ImageView backButton;
    public TextView tab1Text;
    public TextView tab2Text;
    public ImageView bottomLine;
    public ViewPager viewPager;
    //fragment对象
    public CustomerListFragment firstFragment;
    public CustomerListFragment secondFragment;
    //实体类对象
    public CustomerReport report;
    /**
     * tabOffset is the underline's x position under the first tab (0), and tabWidth is its x
     * position under the second tab. position comes from the Intent.
     */
    public int tabOffset = 0, position, tabWidth;
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * The page the underline currently sits under. onPageSelected compares it with the new page to
     * pick the animation's start offset.
     */
    public int currentPage = 0;

    /**
     * 创建时启动
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_report);
        //获取跳转传来的数据
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent. It is passed unchanged to both fragments.
        position = intent.getIntExtra("position", -1);
        // initView calls report.getOwner(), so the launching Intent must carry a report extra.
        report = (CustomerReport) intent.getSerializableExtra("report");
        //视图初始化
        initView();
        //光标滑动位移量初始化
        initCursor();
        //fragment初始化
        initFragments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fragments are refreshed whatever the request or result code. They already exist
        // because onCreate ran initFragments.
        firstFragment.onRefresh();
        secondFragment.onRefresh();
    }

    /**
     * 视图初始化
     */
    public void initView() {
        topText = (TextView) findViewById(R.id.fragment_customer_new_student_toptext);
        backButton = (ImageView) findViewById(R.id.fragment_customer_new_student_backbtn);
        tab1Text = (TextView) findViewById(R.id.fragment_customer_rank_group_tab01);
        tab2Text = (TextView) findViewById(R.id.fragment_customer_rank_group_tab02);
        bottomLine = (ImageView) findViewById(R.id.fragment_customer_rank_group_bottom_line);
        viewPager = (ViewPager) findViewById(R.id.fragment_customer_rank_group_viewpager);
        //选项点击时的监听
        tab1Text.setOnClickListener(new TabClickListener(0));
        tab2Text.setOnClickListener(new TabClickListener(1));
        //返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerReportActivity.this.finish();
            }
        });
        topText.setText(report.getOwner() + "报备记录");
    }

    /**
     * 光标滑动位移量初始化
     */
    public final void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The underline spans half the screen and is 3 pixels high, so a 1080-pixel-wide screen
        // gives a 540 by 3 line.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, 3);
        bottomLine.setLayoutParams(params);
        tabOffset = 0;
        // The cast truncates: a width of 1081 gives 540.5, which becomes 540, matching the
        // underline width set above.
        tabWidth = (int) (screenWidth / 2.0);
    }

    /**
     * fragment初始化
     */
    public final void initFragments() {
        // Builds the fragments only while the list is empty, so a repeated call reuses them
        // instead of adding two more pages.
        if (fragments.size() == 0) {
            // Index 0 and index 1 distinguish the two tabs. Both fragments get the same report,
            // flag and position.
            firstFragment = CustomerListFragment.newInstance(0, report, true, position);
            secondFragment = CustomerListFragment.newInstance(1, report, true, position);
            fragments.add(firstFragment);
            fragments.add(secondFragment);
        }
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * @ClassName MyOnPageChangeListener
     * @description 选项卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Moves the underline along x from the first argument to the second. With tabWidth
            // 540, going from page 0 to page 1 slides it from 0 to 540.
            Animation animation = null;
            switch (position) {
                case 0:
                    tab1Text.setTextColor(Color.parseColor("#55aded"));
                    tab2Text.setTextColor(getResources().getColor(R.color.tab_text));
                    // Coming from page 1, the underline slides back from tabWidth to 0. Otherwise
                    // a zero-length move keeps it at the left.
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    } else {
                        animation = new TranslateAnimation(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    tab1Text.setTextColor(getResources().getColor(R.color.tab_text));
                    tab2Text.setTextColor(Color.parseColor("#55aded"));
                    if (currentPage == 0) {
                        animation = new TranslateAnimation(tabOffset, tabWidth, 0, 0);
                    } else {
                        // Already on page 1, the underline stays at tabWidth.
                        animation = new TranslateAnimation(tabWidth, tabWidth, 0, 0);
                    }
                    break;
            }
            // Updated before animating so the next selection starts from this page.
            currentPage = position;
            if (animation != null) {
                // Keeps the underline at its final offset after the animation ends. A
                // TranslateAnimation never changes the layout position, so without this the line
                // would snap back under the first tab. The slide lasts 300 ms.
                animation.setFillAfter(true);
                animation.setDuration(300);
                bottomLine.startAnimation(animation);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * @ClassName TabClickListener
     * @description fragment切换监听
     */
    public class TabClickListener implements View.OnClickListener {
        public int tabIndex;

        public TabClickListener(int index) {
            tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Moving to a different page triggers onPageSelected, which does the recolouring and
            // the underline slide.
            viewPager.setCurrentItem(tabIndex);
        }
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
