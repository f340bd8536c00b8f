/*
 * Hosts the customer list screen: two child list tabs plus a top bar whose message button starts a
 * group-SMS flow. Tab clicks swap which child CustomerListFragment is shown in the container and
 * set curIndex, which later picks the status filter for both SMS requests. The message flow is two
 * chained requests. Code 67 fetches a single row only to learn the total; if that is 100 or fewer,
 * the callback sends code 70 for the full list, whose first item is handed to
 * SmsGroupSendActivity. A failure of either request ends in a toast.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravofen.android.base.BaseFragment;
import com.dravofen.tm.crm.domain.CustomerStatus;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.ResponseError;
import unnamed.MessageUtil;
import unnamed.ContactInfo;
import unnamed.CustomerReport;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

/**
 * 学员列表 - 外层群发短信
 */
public class CustomerListGroupFragment extends BaseFragment implements ResponseCallback {
    /**
     * Besides naming the class, TAG is the key passed to agentApplication.getCount in initView.
     */
    private final String TAG = CustomerListGroupFragment.class.getSimpleName();

    /**
     * Both children are built in initView with one shared CustomerReport instance; only fragment1
     * is added there, and fragment2 is first added when its tab is clicked.
     */
    public CustomerListFragment fragment1, fragment2; // 意向 和 成交 的 fragment

    private Activity activity;
    private View mainView;

    // 对应着 R.layout.fragment_group_customer_list.xml 文件中的控件
    private TextView topText, tab01, tab02;
    private LinearLayout tabBg;
    private ImageView backBtn, msgBtn;

    private AgentApplication agentApplication;

    /**
     * Read once at the end of initView from the application's count stored under TAG.
     */
    private int dataSize;

    private List<ContactInfo> customerList = new ArrayList<ContactInfo>();

    // 当前选中的标签页
    private int curIndex = 0;

    private String[] permissionSendMessageArray = {"android.permission.SEND_SMS"};

    public static CustomerListGroupFragment newInstance() {
        CustomerListGroupFragment fragment = new CustomerListGroupFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured here, before onCreateView runs initView, because the listeners and the count
        // lookup set up there use activity and agentApplication.
        activity = getActivity();
        agentApplication = (AgentApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_group_customer_list, null);
        initView();
        return mainView;
    }

    private RelativeLayout layoutContent;

    private void initView() {

        // The back button branches on this view's visibility: GONE means restore the list, VISIBLE
        // means leave the screen.
        layoutContent = mainView.findViewById(R.id.layout_content);
        msgBtn = mainView.findViewById(R.id.group_customer_list_msgbtn);
        msgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSendMessagePermission(getActivity());
            }
        });

        topText = mainView.findViewById(R.id.group_customer_list_toptext);

        tab01 = mainView.findViewById(R.id.group_customer_list_tab01);
        tab02 = mainView.findViewById(R.id.group_customer_list_tab02);
        tabBg = mainView.findViewById(R.id.group_customer_list_tab);
        tab01.setOnClickListener(new TabSwitchListener(0));
        tab02.setOnClickListener(new TabSwitchListener(1));

        CustomerReport report = new CustomerReport();

        fragment1 = CustomerListFragment.newInstance(0, report, false, -1); // 意向
        fragment2 = CustomerListFragment.newInstance(1, report, false, -1); // 成交

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Only fragment1 goes into the container at start, matching the initial curIndex of 0.
        transaction.add(R.id.group_customer_list_container, fragment1).commit();

        mainView.findViewById(R.id.group_customer_list_searchbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入搜索页面
                Intent intent = new Intent(activity, CustomerSearchResultActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        backBtn = mainView.findViewById(R.id.group_customer_list_backbtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A layoutContent that is INVISIBLE matches neither branch, so the click then does
                // nothing.
                if (View.GONE == layoutContent.getVisibility()) {
                    layoutContent.setVisibility(View.VISIBLE);
                    tabBg.setVisibility(View.VISIBLE);
                    topText.setVisibility(View.GONE);
                    msgBtn.setVisibility(View.GONE);
                } else if (layoutContent.getVisibility() == View.VISIBLE) {
                    activity.finish();
                }
            }
        });

        dataSize = agentApplication.getCount(TAG);
    }

    /*
     * 点击群发短信
     */
    private void checkSendMessagePermission(Context context) {
        // Forwards straight to sendMessage, which starts the count request.
        sendMessage();
    }

    private void sendMessage() {
        // 群发短信
        ContactInfo filter = new ContactInfo();
        // Index 0 filters by YX and 1 by CJ; any other index leaves the status unset, so the
        // request carries no status.
        if (curIndex == 0) { // 意向
            filter.setStatus(CustomerStatus.YX);
        } else if (1 == curIndex) { // 成交
            filter.setStatus(CustomerStatus.CJ);
        }
        Map<String, String> params = new HashMap<String, String>(16);
        // With startRow 1 and pageSize 1 the reply holds one row plus the total, and the code 67
        // callback checks only the total.
        params.put("startRow", "1");
        params.put("pageSize", "1"); // 此处只用于获取数据库中学员数量，所以只要1条数据，进行分页
        // Code 67 routes the reply to the count branch of onCallbackFromThread; a failure goes to
        // onCallbackFromThreadWithFail.
        RequestSender.send(activity, this,
                67, false, filter, params);


    }

    // 用于群发短信
    public void customerListMsg(View v) {
        // 群发短信
        ContactInfo filter = new ContactInfo();
        // Uses the same status choice as sendMessage, so the full list covers the same customers
        // that were counted.
        if (curIndex == 0) { // 意向
            filter.setStatus(CustomerStatus.YX);
        } else if (1 == curIndex) { // 成交
            filter.setStatus(CustomerStatus.CJ);
        }
        // list，所有学员名单
        RequestSender.send(getActivity(), this, 70, false, filter);
    }

    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> params, ListResult listResult) {
        switch (requestCode) {
            case 67: // 查询学员数量
                // A total above 100, such as 101, shows the limit message and stops; exactly 100
                // still goes on to the full-list request.
                if (listResult.getTotal() > 100) {
                    MessageUtil.show(getActivity(), "群发短信功能群发上限100人，请搜索后发送！");
                } else {
                    // msgBtn only fills the View parameter; customerListMsg does not read it.
                    customerListMsg(msgBtn);
                }
                break;
            case 70: // 群发短信
                List<String> phones = listResult.getItems();
                // Only the first item of the reply is forwarded, as the StudentPhone extra.
                String studentPhone = phones.get(0);

                Intent intent = new Intent(getActivity(), SmsGroupSendActivity.class); // SmsGroupSendActivity 群发短信
                intent.putExtra("StudentPhone", studentPhone);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> params, ResponseError responseError) {
        String msg = "操作失败";
        // Falls back to 操作失败 when the error is null or its message is empty.
        if (responseError != null && StringUtil.isNotEmpty(responseError.getMessage())) {
            msg = responseError.getMessage();
        }
        ToastUtil.show(getActivity(), msg);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空 mChildFragmentManager
        try {
            // Sets Fragment's private mChildFragmentManager field to null by reflection after
            // detach. A missing field or blocked access is rethrown as a RuntimeException, so
            // detach fails loudly instead of being ignored.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // tab 监听类
    public class TabSwitchListener implements View.OnClickListener {
        /**
         * 0 selects fragment1 and 1 selects fragment2; any other value makes a click change
         * nothing.
         */
        public int tabIndex = 0;

        public TabSwitchListener(int tab) {
            tabIndex = tab;
        }

        @Override
        public void onClick(View v) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            switch (tabIndex) {
                case 0:
                    // A child is added on its first selection and only shown after that, because
                    // isAdded guards the add.
                    if (!fragment1.isAdded()) {
                        transaction.add(R.id.group_customer_list_container, fragment1).commit(); // 提交事务
                    } else {
                        transaction.show(fragment1).commit(); // 显示界面
                    }

                    transaction.hide(fragment2);
                    // Swapping the strip's background image marks which tab is selected.
                    tabBg.setBackgroundResource(R.drawable.customer_choose_customer);
                    // Updating curIndex here is what switches later SMS requests to the YX filter.
                    curIndex = 0;
                    break;
                case 1:
                    if (!fragment2.isAdded()) {
                        transaction.add(R.id.group_customer_list_container, fragment2).commit();
                    } else {
                        transaction.show(fragment2).commit();
                    }
                    transaction.hide(fragment1);
                    tabBg.setBackgroundResource(R.drawable.customer_choose_student);
                    // Likewise switches later SMS requests to the CJ filter.
                    curIndex = 1;
                    break;
                default:
                    break;
            }
        }
    }

}
