/*
 * A search form where the user picks a begin date, an end date and a sort option, then opens
 * CustomerRankGroupActivity with those three texts. Both date fields start at today's date.
 * Tapping a date field opens a DatePickerDialog seeded from that field's text, or from
 * DateUtils.currentCalendar when DateUtils.parseCalendar returns null. Picker changes are mirrored
 * into the shared pickerYear, pickerMonth and pickerDay fields, and DialogClickListener reads them
 * when a dialog button is pressed, writing the result into the field chosen by mode. The sort text
 * comes back from SelectorActivity through onActivityResult.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.SelectorActivity;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.DateUtils;
import unnamed.ToastUtil;

/**
 * @ClassName CustomerRankSearchActivity
 * @description  客户排行查询界面
 */
public class CustomerRankSearchActivity extends BaseActivity {
    public final String TAG = CustomerRankSearchActivity.class.getSimpleName();

    //页面控件
    public TextView sortText;
    public TextView beginTimeText;
    public TextView endTimeText;
    public String monthText;
    /**
     * Set once in onCreate from the device calendar; todayYear, monthText and todayDay build the
     * initial text of both date fields.
     */
    public int currentYear, currentMonth, selectedMonth, todayDay, todayYear, selectedDay;
    /**
     * Date currently shown in the open picker, with a zero-based month as in Calendar.
     * showDatePicker seeds it, dateChangedListener updates it on every change, and
     * DialogClickListener reads it when a button is pressed.
     */
    public int pickerYear, pickerMonth, pickerDay;
    public DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            pickerYear = year;
            pickerMonth = monthOfYear;
            pickerDay = dayOfMonth;
        }
    };


    /**
     * 创建时间
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_rank_search);
        Calendar calendar = Calendar.getInstance();
        currentYear = todayYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for display.
        currentMonth = selectedMonth = calendar.get(Calendar.MONTH);
        // Pads the month to two digits: March gives MONTH 2, so 2 + 1 = 3 becomes "03", while
        // November gives 10 + 1 = "11". The day is not padded, so the fifth of March ends in
        // "-03-5".
        if (currentMonth + 1 < 10) {
            monthText = "0" + (currentMonth + 1);
        } else {
            monthText = String.valueOf(currentMonth + 1);
        }
        todayDay = selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        //控件初始化
        sortText = (TextView) findViewById(R.id.search_student_spinner_sort);
        beginTimeText = (TextView) findViewById(R.id.search_student_beginTime_edit);
        endTimeText = (TextView) findViewById(R.id.search_student_endingTime_edit);
        beginTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 tells the dialog's buttons to write into the begin field. Passing the
                // current text makes the picker open on the date already shown.
                showDatePicker(1, beginTimeText.getText().toString()).show();
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2, endTimeText.getText().toString()).show();
            }
        });
        beginTimeText.setText(todayYear + "-" + monthText + "-" + todayDay);
        endTimeText.setText(todayYear + "-" + monthText + "-" + todayDay);
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen entry comes back through onActivityResult under request code 1.
                Intent intent = new Intent(CustomerRankSearchActivity.this, SelectorActivity.class);
                ArrayList<String> list = new ArrayList<String>();
                list.add("");
                list.add("报备量");
                list.add("成交量");
                intent.putExtra("title", "排序");
                intent.putExtra("selectList", list);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 弹出日期选择器
     */
    @SuppressLint("NewApi")
    public Dialog showDatePicker(int mode, String text) {
        // A field emptied by the negative button, or any text parseCalendar rejects, falls back to
        // the current date.
        Calendar selectCalendar = DateUtils.parseCalendar(text);
        if (selectCalendar == null) {
            //默认显示当前时间
            selectCalendar = DateUtils.currentCalendar();
        }
        // Seeding the shared fields here means a button pressed without touching the picker still
        // reads the starting date.
        pickerYear = selectCalendar.get(Calendar.YEAR);
        pickerMonth = selectCalendar.get(Calendar.MONTH);
        pickerDay = selectCalendar.get(Calendar.DAY_OF_MONTH);
        DateSetListener dateListener = new DateSetListener(mode);
        DatePickerDialog dialog = new DatePickerDialog(this,
                dateListener, pickerYear, pickerMonth, pickerDay);
        DatePicker datePicker = dialog.getDatePicker();
        // init attaches dateChangedListener, so every wheel change reaches the shared fields that
        // DialogClickListener reads.
        datePicker.init(pickerYear, pickerMonth, pickerDay, dateChangedListener);
        // Both buttons share one DialogClickListener type and the same mode. The listener tells
        // them apart by the which argument.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogClickListener(mode));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "删除", new DialogClickListener(mode));
        return dialog;
    }

    /**
     * 获取返回值接口
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5 for request 1 updates the sort text. Any other result leaves it
        // unchanged.
        if (requestCode == 1 && resultCode == 5) {
            String select = data.getStringExtra("select");
            sortText.setText(select);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void searchCustomerRankBackBtn(View v) {
        finish();
    }

    /**
     * 确定按钮
     */
    public void searchCustomerRankYesBnt(View v) {
        // A field left empty by the negative button makes this stop with a toast instead of
        // opening the result screen.
        if (beginTimeText.getText().length() == 0) {
            ToastUtil.show(this, "请选择开始时间");
            return;
        }
        if (endTimeText.getText().length() == 0) {
            ToastUtil.show(this, "请选择结束时间");
            return;
        }
        // The extras carry the raw field texts. finish() removes this form, so going back from the
        // result screen skips it.
        Intent intent = new Intent(CustomerRankSearchActivity.this, CustomerRankGroupActivity.class);
        intent.putExtra("mBegin", beginTimeText.getText().toString());
        intent.putExtra("mending", endTimeText.getText().toString());
        intent.putExtra("mSort", sortText.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * 确定按钮
     */
    public void searchCustomerRankYesBtn(View v) {
        if (beginTimeText.getText().length() == 0) {
            ToastUtil.show(this, "请选择开始时间");
            return;
        }
        if (endTimeText.getText().length() == 0) {
            ToastUtil.show(this, "请选择结束时间");
            return;
        }
        // The extras carry the raw field texts. finish() removes this form, so going back from the
        // result screen skips it.
        Intent intent = new Intent(CustomerRankSearchActivity.this, CustomerRankGroupActivity.class);
        intent.putExtra("mBegin", beginTimeText.getText().toString());
        intent.putExtra("mending", endTimeText.getText().toString());
        intent.putExtra("mSort", sortText.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * @ClassName DateSetListener
     * @description 日期选择器监听类
     */
    public class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public DateSetListener(int mode) {}
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Only logs the picked date to standard output. The field text is set by
            // DialogClickListener instead.
            System.out.println("onDateSet:" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
        }
    }

    /**
     * @ClassName DialogClickListener
     * @description 选择器对话按钮监听类
     */
    public class DialogClickListener implements DialogInterface.OnClickListener {
        /**
         * Mode 1 targets beginTimeText and mode 2 targets endTimeText. Any other value changes
         * nothing.
         */
        public int mode;

        public DialogClickListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stays empty for the negative button, so that button clears the target field.
            String date = "";
            // Any button other than the negative one, including the positive one, formats the date
            // held in the shared picker fields.
            if (which != DialogInterface.BUTTON_NEGATIVE) {
                // toCalendar takes month, day and year in that order. pickerMonth is still
                // zero-based here.
                Calendar selectCalendar = DateUtils.toCalendar(pickerMonth, pickerDay, pickerYear);
                date = DateUtils.formatDate(selectCalendar);
            }
            switch (mode) {
                case 1:
                    beginTimeText.setText(date);
                    break;
                case 2:
                    endTimeText.setText(date);
                    break;
            }
        }
    }
}
