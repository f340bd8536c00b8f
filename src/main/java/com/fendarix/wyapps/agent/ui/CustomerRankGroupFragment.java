/*
 * Shows a five-tab ranking screen: a header of five text tabs, a sliding underline and a ViewPager
 * of five CustomerRankFragment pages, plus a header label that opens a date picker and a search
 * button that opens a search activity. onCreateView runs initView, setupTabOffsets and
 * setupViewPager in that order. Tab clicks move the pager, and the page listener recolours the
 * tabs and slides the underline from the old tab's offset to the new one, keeping currentTab in
 * step. A date picked in the dialog, or a range returned by the search activity, rewrites the
 * header text and tells every page to reload its admission data for that range.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravofen.android.base.BaseFragment;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.adapter.MyFragmentPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.DateUtils;

public class CustomerRankGroupFragment extends BaseFragment {

    private final String TAG = CustomerRankGroupFragment.class.getSimpleName();

    private View rootView;

    private ViewPager viewPager;//定义一个ViewPager操作类
    private int currentTab = 0;//当前页卡编号
    /**
     * Pixel x positions of the underline for tabs 1 to 4, each a multiple of one fifth of the
     * screen width; tab 0 uses startOffset.
     */
    private int offset1;
    private int offset2;
    private int offset3;
    private int offset4;
    private int startOffset = 0;
    private TextView schoolView;
    private TextView coachView;
    private TextView studentView;
    private TextView agentView;
    private TextView onlineView;
    private ImageView searchButton;//搜索按钮

    private ImageView bottomLine;//底部下划线
    private TextView topText;
    /**
     * Created once per fragment instance, so it outlives a rebuilt view. setupViewPager fills it
     * only when it is empty, and every entry is a CustomerRankFragment, which is what the refresh
     * loops cast to.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Year, zero-based month and day shown by the date picker. showDatePicker seeds them,
     * dateChangedListener updates them as the user scrolls, and DialogButtonListener reads them on
     * confirm.
     */
    private int year;
    private int month;
    private int day;

    public CustomerRankGroupFragment() {
    }

    /**
     *
     * @return A new instance of fragment CustomerRankGroupFragment.
     */
    public static CustomerRankGroupFragment newInstance() {
        // Passes no arguments; all setup happens later in onCreateView.
        CustomerRankGroupFragment fragment = new CustomerRankGroupFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_rank_group, null);
        // initView must run first, because setupTabOffsets sizes bottomLine and setupViewPager
        // configures viewPager, and both views are looked up there.
        initView();
        setupTabOffsets();
        setupViewPager();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the platform Fragment's private child manager field to null on
        // detach. If the field is missing or cannot be written, the checked exception is rethrown
        // as a RuntimeException, so the detach fails with a crash instead of silently continuing.
        try {
            Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public final void initView() {
        schoolView = (TextView) rootView.findViewById(R.id.fragment_customer_rank_group_school);
        coachView = (TextView) rootView.findViewById(R.id.fragment_customer_rank_group_coach);
        studentView = (TextView) rootView.findViewById(R.id.fragment_customer_rank_group_student);
        agentView = (TextView) rootView.findViewById(R.id.fragment_customer_rank_group_agent);
        onlineView = (TextView) rootView.findViewById(R.id.fragment_customer_rank_group_online);
        topText = (TextView) rootView.findViewById(R.id.fragment_customer_new_student_toptext);
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Single digits get a leading zero, so a month
        // of 3 and a day of 5 appear as "03" and "05" in the header.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1) {
            day = "0" + day;
        }
        topText.setText(month + "月" + day + "日招生统计");
        // Each index is the ViewPager position of the matching page, and setupViewPager adds the
        // pages in this same order.
        schoolView.setOnClickListener(new TabClickListener(0));
        coachView.setOnClickListener(new TabClickListener(1));
        studentView.setOnClickListener(new TabClickListener(2));
        agentView.setOnClickListener(new TabClickListener(3));
        onlineView.setOnClickListener(new TabClickListener(4));

        bottomLine = (ImageView) rootView.findViewById(R.id.fragment_customer_rank_group_bottom_line);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragment_customer_rank_group_viewpager);
        searchButton = (ImageView) rootView.findViewById(R.id.group_customer_list_searchbtn);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CustomerRankSearchActivity.class);
                // Request code 11 is the one onActivityResult checks for when the search returns.
                startActivityForResult(intent, 11);
            }
        });
        topText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current header text is passed as the starting date; when DateUtils cannot
                // parse it, showDatePicker falls back to the current calendar.
                Dialog dialog = showDatePicker(1, topText.getText().toString());
                dialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 with result code 1 is handled. Any other code, including a cancelled
        // search, leaves the header and the pages unchanged.
        switch (requestCode) {
            case 11:
                if (resultCode == 1)
                {
                    //客户开始时间,截止时间,针对数据进行刷新
                    String admissionBegin = data.getStringExtra("mbegin");
                    String admissionEnd = data.getStringExtra("mending");
                    String sort = data.getStringExtra("msort");
                    // substring(5) drops the first five characters of each bound, so a value laid
                    // out as yyyy-MM-dd shows as MM-dd and the header reads MM-dd~MM-dd.
                    String begin = admissionBegin.substring(5);
                    String end = admissionEnd.substring(5);
                    topText.setText(begin + "~" + end);
                    // Every page reloads with the same range and sort, and the trailing true is
                    // passed through to loadAdmissionData.
                    for (int j = 0; j < fragments.size(); j++) {
                        ((CustomerRankFragment) fragments.get(j)).loadAdmissionData(admissionBegin, admissionEnd, sort, true);
                    }
                }
        }
    }

    /**
     * Public entry point that DialogButtonListener uses to push a single range to all five pages.
     */
    public void refreshAdmissionData(String admissionBegin, String admissionEnd, String sort) {
        for (int j = 0; j < fragments.size(); j++) {
            ((CustomerRankFragment) fragments.get(j)).loadAdmissionData(admissionBegin, admissionEnd, sort, true);
        }
    }

    public final void setupViewPager() {
        // Three empty strings; all five pages receive this same list object.
        ArrayList<String> dataList = new ArrayList<String>();
        dataList.add("");
        dataList.add("");
        dataList.add("");
        final CustomerRankFragment customerSchoolFragment = CustomerRankFragment.newInstance(1, dataList, false);
        final CustomerRankFragment customerCoachFragment = CustomerRankFragment.newInstance(2, dataList, false);
        final CustomerRankFragment customerStudentFragment = CustomerRankFragment.newInstance(3, dataList, false);
        final CustomerRankFragment customerAgentFragment = CustomerRankFragment.newInstance(4, dataList, false);
        final CustomerRankFragment customerOnlineFragment = CustomerRankFragment.newInstance(5, dataList, false);
        // The list order is the tab order. Index i here must match TabClickListener(i) and case i
        // in onPageSelected. Types 1 to 5 passed to newInstance map to positions 0 to 4. A view
        // built again keeps the pages already held, which the child manager still has.
        if (fragments.isEmpty()) {
            fragments.add(customerSchoolFragment);
            fragments.add(customerCoachFragment);
            fragments.add(customerStudentFragment);
            fragments.add(customerAgentFragment);
            fragments.add(customerOnlineFragment);
        }
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentItem(0) runs before the change listener is attached, so the first page does
        // not trigger onPageSelected and currentTab keeps its initial value of 0.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 5 covers all four neighbours of any page, so the pager keeps every one of the
        // five pages attached rather than releasing distant ones.
        viewPager.setOffscreenPageLimit(5);
    }

    public final void setupTabOffsets() {
        /**
         * 获取屏幕分辨率
         */
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // On a 1080 px wide screen the underline is 216 px wide and 6 px high, and the tab offsets
        // are 216, 432, 648 and 864.
        int screenW = displayMetrics.widthPixels;
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(screenW / 5, 6);
        bottomLine.setLayoutParams(bottomParams);
        // 获取初始位置
        startOffset = 0;
        // 两个Fragment切换的时候，图片的偏移一般为两个Fragment之间的间距。
        offset1 = (int) (screenW / 5.0);
        offset2 = offset1 * 2;
        offset3 = offset1 * 3;
        offset4 = offset1 * 4;
    }

    /*
    自定义的ViewPager页卡改变监听器事件
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int position) {

            // Each case gives the selected tab the highlight colour and resets the other four to
            // tab_text. The underline then animates from currentTab's offset to the offset for
            // position, and the final else covers reselecting the same tab, which gives a
            // zero-length move.
            Animation animation = null;
            switch (position) {
                case 0:
                    schoolView.setTextColor(Color.parseColor("#55aded"));
                    coachView.setTextColor(getResources().getColor(R.color.tab_text));
                    studentView.setTextColor(getResources().getColor(R.color.tab_text));
                    agentView.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineView.setTextColor(getResources().getColor(R.color.tab_text));
                    // For example, moving from tab 1 to tab 0 animates x from offset1 to 0, which
                    // is 216 to 0 on a 1080 px screen.
                    if (currentTab == 1) {
                        animation = new TranslateAnimation(offset1, 0, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(offset2, 0, 0, 0);
                    } else if (currentTab == 3) {
                        animation = new TranslateAnimation(offset3, 0, 0, 0);
                    } else if (currentTab == 4) {
                        animation = new TranslateAnimation(offset4, 0, 0, 0);
                    } else {
                        animation = new TranslateAnimation(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    schoolView.setTextColor(getResources().getColor(R.color.tab_text));
                    coachView.setTextColor(Color.parseColor("#55aded"));
                    studentView.setTextColor(getResources().getColor(R.color.tab_text));
                    agentView.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineView.setTextColor(getResources().getColor(R.color.tab_text));
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(startOffset, offset1, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(offset2, offset1, 0, 0);
                    } else if (currentTab == 3) {
                        animation = new TranslateAnimation(offset3, offset1, 0, 0);
                    } else if (currentTab == 4) {
                        animation = new TranslateAnimation(offset4, offset1, 0, 0);
                    } else {
                        animation = new TranslateAnimation(offset1, offset1, 0, 0);
                    }
                    break;
                case 2:
                    schoolView.setTextColor(getResources().getColor(R.color.tab_text));
                    coachView.setTextColor(getResources().getColor(R.color.tab_text));
                    studentView.setTextColor(Color.parseColor("#55aded"));
                    agentView.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineView.setTextColor(getResources().getColor(R.color.tab_text));
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(startOffset, offset2, 0, 0);
                    } else if (currentTab == 1) {
                        animation = new TranslateAnimation(offset1, offset2, 0, 0);
                    } else if (currentTab == 3) {
                        animation = new TranslateAnimation(offset3, offset2, 0, 0);
                    } else if (currentTab == 4) {
                        animation = new TranslateAnimation(offset4, offset2, 0, 0);
                    } else {
                        animation = new TranslateAnimation(offset2, offset2, 0, 0);
                    }
                    break;
                case 3:
                    schoolView.setTextColor(getResources().getColor(R.color.tab_text));
                    coachView.setTextColor(getResources().getColor(R.color.tab_text));
                    studentView.setTextColor(getResources().getColor(R.color.tab_text));
                    agentView.setTextColor(Color.parseColor("#55aded"));
                    onlineView.setTextColor(getResources().getColor(R.color.tab_text));
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(startOffset, offset3, 0, 0);
                    } else if (currentTab == 1) {
                        animation = new TranslateAnimation(offset1, offset3, 0, 0);

                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(offset2, offset3, 0, 0);
                    } else if (currentTab == 4) {
                        animation = new TranslateAnimation(offset4, offset3, 0, 0);
                    } else {
                        animation = new TranslateAnimation(offset3, offset3, 0, 0);
                    }
                    break;
                case 4:
                    schoolView.setTextColor(getResources().getColor(R.color.tab_text));
                    coachView.setTextColor(getResources().getColor(R.color.tab_text));
                    studentView.setTextColor(getResources().getColor(R.color.tab_text));
                    agentView.setTextColor(getResources().getColor(R.color.tab_text));
                    onlineView.setTextColor(Color.parseColor("#55aded"));
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(startOffset, offset4, 0, 0);
                    } else if (currentTab == 1) {
                        animation = new TranslateAnimation(offset1, offset4, 0, 0);

                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(offset2, offset4, 0, 0);
                    } else if (currentTab == 3) {
                        animation = new TranslateAnimation(offset3, offset4, 0, 0);
                    } else {
                        animation = new TranslateAnimation(offset4, offset4, 0, 0);
                    }
                    break;
            }
            // currentTab is updated only after the switch, because the branches read it as the tab
            // being left. A position outside 0 to 4 leaves animation null but still updates
            // currentTab.
            currentTab = position;
            if (animation != null) {
                // TranslateAnimation moves only the drawing, not the view's layout position, which
                // stays at x 0. Every from and to value is therefore an absolute offset from the
                // left edge, and fill-after keeps the line drawn at the end point until the next
                // animation starts from there.
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(300);
                bottomLine.startAnimation(animation);
            }
        }
    }

    public class TabClickListener implements View.OnClickListener {
        /**
         * ViewPager position that this tab selects, from 0 to 4.
         */
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Changing pages this way fires MyOnPageChangeListener.onPageSelected, which restyles
            // the tabs and moves the underline.
            viewPager.setCurrentItem(index);
        }
    }

    @SuppressLint("NewApi")
    public Dialog showDatePicker(int pickerType, String oldDate) {
        Calendar date = DateUtils.parseCalendar(oldDate);
        if (date == null) {
            date = DateUtils.currentCalendar();
        }
        // Calendar.MONTH is zero-based, which is what DatePickerDialog and DatePicker.init expect,
        // so month is stored and passed on without adjustment.
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH);
        this.day = date.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener dateListener = new DateSetListener(pickerType);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateListener, year, month, this.day);
        // init registers dateChangedListener on the picker, so the fields follow every change the
        // user makes, not only the initial value.
        dialog.getDatePicker().init(year, month, CustomerRankGroupFragment.this.day, dateChangedListener);
        // Both buttons use a DialogButtonListener, which tells them apart by the which code.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogButtonListener(pickerType));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogButtonListener(pickerType));
        return dialog;
    }

    public class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public DateSetListener(int pickerType) {
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only logs the chosen date, adding 1 to the zero-based month.
            System.out.println("onDateSet:" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
        }
    }

    /**
     * Copies each change into the fragment fields. The parameter names shadow those fields, which
     * is why the qualified this is needed.
     */
    private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            CustomerRankGroupFragment.this.year = year;
            CustomerRankGroupFragment.this.month = month;
            CustomerRankGroupFragment.this.day = day;
        }
    };

    /**
     * 对话框按钮的监听事件 取消与确定
     *
     */
    public class DialogButtonListener implements DialogInterface.OnClickListener {
        private int pickerType = 0;

        public DialogButtonListener(int pickerType) {
            this.pickerType = pickerType;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancel dismisses the dialog without touching the header or the pages.
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
            } else {
                // month and day here still refer to the fragment fields, because the local strings
                // with the same names are declared only after this line. toCalendar takes its
                // arguments in month, day, year order.
                Calendar c = DateUtils.toCalendar(month, day, year);
                String selectedDate = DateUtils.formatDate(c);
                // Fixed positions 5 to 7 and 8 onward pick out the parts of the formatted date;
                // for a yyyy-MM-dd string these are the two-digit month and day, for example "03"
                // and "05".
                String month = selectedDate.substring(5, 7);
                String day = selectedDate.substring(8);
                topText.setText(month + "月" + day + "日招生统计");
                // A single day is sent as both begin and end, with an empty sort.
                CustomerRankGroupFragment.this.refreshAdmissionData(selectedDate, selectedDate, "");
            }
        }
    }
}
