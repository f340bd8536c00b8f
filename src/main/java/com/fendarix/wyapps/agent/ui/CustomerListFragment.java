/*
 * Shows a paged, pull-to-refresh list of customer contacts and lets the user call, text, open or
 * delete each one. Each list request goes out through RequestSender with code 67 and a filter
 * built from the arguments given to newInstance. Its reply reaches onCallbackFromThread, which
 * passes it to myHandler, and handleMessage merges the rows into customerList and moves startRow
 * and dataSize forward. CustomerAdapter draws customerList, and a confirmed delete sends code 1041
 * for the row held in deletePosition; that reply removes the row and steps both counters back by
 * one. isRunning stops refresh and load-more from overlapping.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseFragment;
import com.dravofen.model.YesNoType;
import com.dravofen.tm.crm.domain.CustomerStatus;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.SwipeMenuLayout;
import com.fendarix.wyapps.agent.widget.XaListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.ParamUtil;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.ImageLoader2;
import unnamed.ResponseError;
import unnamed.LogUtil;
import unnamed.AgentFeeMode;
import unnamed.MessageUtil;
import unnamed.ContactInfo;
import unnamed.CustomerReport;
import unnamed.ListResult;
import unnamed.AgentFeeModeUtil;
import unnamed.ResponseCallback;
import unnamed.RequestSender;
import unnamed.PhoneActions;

public class CustomerListFragment extends BaseFragment implements XaListView.XListViewListener, ResponseCallback{
    /**
     * Also the key under which the total is stored in AgentApplication, so a rebuilt view can show
     * it again.
     */
    private final String TAG = CustomerListFragment.class.getName();
    private TextView totalCounts;
    private XaListView listView = null;
    private CustomerAdapter adapter;
    /**
     * Scratch text for the agent fee line, rewritten for every row that is drawn.
     */
    private String agentFeeText;

    private AgentApplication agentApplication;
    /**
     * Tab chosen at creation: 0 filters by status YX and creation date, 1 filters by status CJ and
     * registration date, and any other value adds no status or date filter.
     */
    private int index;
    /**
     * Report whose owner and dates narrow the query; it is read only when isItem is set.
     */
    private CustomerReport report;
    /**
     * When set, the query is narrowed by report and position, and a request for row 1 drops the
     * rows already held at once.
     */
    private boolean isItem;
    /**
     * Value from 1 to 5 that picks an owner type code when isItem is set; any other value leaves
     * the code unset.
     */
    private int position;
    /**
     * Index into customerList chosen for deletion; set when a delete button is tapped, then read
     * when the dialog is confirmed and again when the reply arrives.
     */
    private int deletePosition;
    /**
     * Total reported by the last list reply, lowered by one on each successful delete.
     */
    private int dataSize = 0;// 查询总条数

    /**
     * 1-based row number that the next load-more asks for, one past the rows held: after a 10-row
     * first page it is 11.
     */
    private int startRow = 1;// 开始行

    /**
     * Set before a list request starts and cleared when the handler gets a message or the request
     * fails, so refresh and load-more cannot overlap.
     */
    private Boolean isRunning = false;// 是否正在加载数据
    private ProgressBar mProgress;
    /**
     * Rows received so far, in server order; the adapter reads this list directly.
     */
    private List<ContactInfo> customerList = new ArrayList<>();

    /**
     * Builds the filter from the constructor arguments and asks for 10 rows starting at pageNo.
     * When isItem is set, a request for the first page drops the rows already held first.
     */
    private void loadCustomerData(int pageNo) {
        if(isItem && pageNo == 1) {
            customerList.clear();
            // adapter is still null when this runs from onCreate, before onCreateView has built
            // it.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        ContactInfo filter = new ContactInfo();
        filter.setExpired(YesNoType.N);
        // The status filter follows the tab, and the date fields set further down follow the same
        // index.
        if (0 == index) {
            filter.setStatus(CustomerStatus.YX);
        } else if (1 == index) {
            filter.setStatus(CustomerStatus.CJ);
        }
        if(isItem){
            // Owner type code picked by position: 1 gives "1", 2 gives "3", 3 gives "2", 4 gives
            // "10", 5 gives "66".
            if(1 == position){
                filter.setOwnerType("1");
            }else if(2 == position){
                filter.setOwnerType("3");
            }else if(3 == position){
                filter.setOwnerType("2");
            }else if(4 == position){
                filter.setOwnerType("10");
            }else if(5 == position){
                filter.setOwnerType("66");
            }
            String school = "校区";
            // An owner name ending in the two characters 校区 is looked up through AgentFeeModeUtil
            // and filtered by training ground, keeping the position's owner type. Any other owner
            // is matched by name, and the report's owner type replaces the position's. The
            // substring needs an owner of at least two characters.
            if(school.equals(report.getOwner().substring(report.getOwner().length()-2,report.getOwner().length()))){
                filter.setTrainGround(new AgentFeeMode());
                filter.getTrainGround().setId(AgentFeeModeUtil.findByName(report.getOwner()).getId());
            }else {
                filter.setOwner(report.getOwner());
                filter.setOwnerType(report.getOwnerType());
            }

            //意向客户
            if (0 == index) {
                filter.setCreateTime(report.getReportDate());
                // With no end date the range shrinks to the single report date, so both bounds are
                // the same day.
                if( report.getReportDate2() == null){
                    filter.setCreateTime2(report.getReportDate());
                }else{
                    filter.setCreateTime2(report.getReportDate2());
                }
            } else if (1 == index) {
                // Same rule as above, applied to registration dates for the CJ tab.
                filter.setRegDate(report.getReportDate());
                if( report.getReportDate2() == null){
                    filter.setRegDate2(report.getReportDate());
                }else{
                    filter.setRegDate2(report.getReportDate2());
                }
            }
        }

        HashMap<String, String> params = new HashMap<>(16);
        // Clamps the start row to 1; a request from row 1 is what handleMessage treats as a fresh
        // load.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        params.put("startRow", pageNo + "");
        params.put("pageSize", "10");
        // Code 67 sends the reply to the list branches of both callbacks, and the success callback
        // reads startRow back from these params.
        RequestSender.send(getActivity(), this, 67, false, filter, params);
    }



    /**
     * Puts the arguments in a Bundle so onCreate can read them back, even after the system
     * recreates the fragment; report is stored with putSerializable.
     */
    public static CustomerListFragment newInstance(int index, CustomerReport report, boolean isItem, int position) {
        CustomerListFragment fragment = new CustomerListFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("key", index);
        bdl.putSerializable("report", report);
        bdl.putBoolean("isItem", isItem);
        bdl.putInt("position", position);
        fragment.setArguments(bdl);
        return fragment;
    }

    /**
     * Stops both the pull-down and the load-more indicators and stamps the current time as the
     * last refresh.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        agentApplication = (AgentApplication) getActivity().getApplication();
        index = getArguments().getInt("key");
        report = (CustomerReport) getArguments().getSerializable("report");
        isItem = getArguments().getBoolean("isItem");
        position = getArguments().getInt("position");
        // The first page is requested before any view exists, so this call must not need listView
        // or adapter.
        loadCustomerData(startRow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_list, container, false);
        totalCounts = (TextView) view.findViewById(R.id.tv_totle_counts);
        listView = (XaListView) view.findViewById(R.id.fragment_customer_baobei_listview);
        mProgress = (ProgressBar) view.findViewById(R.id.progressbar);

        listView.setCacheColorHint(0);
        // Load-more is switched on but then disabled until a reply reports more rows than are
        // held.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.disableLoadMore();
        // 首次加载前先隐藏列表
        if (startRow == 1) {
            // handleMessage makes the list visible again when the first reply arrives.
            listView.setVisibility(View.GONE);
        } else {
            // 恢复数字
            int count = agentApplication.getCount(TAG);
            totalCounts.setText("总数：" + count);
        }

        adapter = new CustomerAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Position 0 is not a data row. Positions from 1 map to customerList index
                // position - 1, and the bound check ignores anything past the data.
                if (position != 0) {
                    if (position <= customerList.size()) {
                        agentApplication.setSelectedItem(customerList.get(position - 1));
                        // The customer reaches CustomerInfoActivity through
                        // AgentApplication.setSelectedItem, as in the row click listener set in
                        // getView.
                        Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        if (customerList.size() == 0) {
            // 如果第一次进入 被查询逻辑，则显示进度条
            mProgress.setVisibility(View.VISIBLE);
        } else {
            // 其他情况隐藏进度条
            mProgress.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onLoadMore() {
        // Rows remain while the total is more than the rows asked for so far. With 25 total and
        // startRow 21, 25 > 20 loads rows 21 to 25; then startRow is 26, 25 > 25 fails, and the
        // footer is stopped.
        if (dataSize > startRow - 1) {
            // 如果途中没有别的点击操作
            if (!isRunning) {
                isRunning = true;
                loadCustomerData(startRow);
            }
        } else {
            onLoad();
            listView.disableLoadMore();
        }
    }

    @Override
    public void onRefresh() {
        // 如果途中没有别的点击操作
        if (!isRunning) {
            // handleMessage or the failure callback clears the flag again.
            isRunning = true;
            loadCustomerData(1);
        }
    }

    /**
     * Child views of one row, found once when the row is inflated and kept as its tag.
     */
    public final class ViewHolder {
        public ImageView image = null;
        public TextView name = null;
        public TextView number;
        public TextView phone = null;
        public TextView status = null;
        public TextView createTime = null;
        public TextView coach = null;
        public TextView agentFee = null;
        public LinearLayout studentInfoBody = null;
        public TextView owner = null;
        public TextView regDate = null;
        public TextView remark = null;
        public Button callButton = null;
        public Button msgButton = null;
        public LinearLayout itemLayout;
        public TextView deleteButton;
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        // 覆写这个方法，接收消息
        @Override
        public void handleMessage(Message msg) {
            // A reply that arrives after the activity is gone or finishing is dropped, because the
            // views can no longer be used.
            if (CustomerListFragment.this.getActivity() == null || CustomerListFragment.this.getActivity().isFinishing()) {
                return;
            }
            try {
                listView.setVisibility(View.VISIBLE);

                // Cleared for any message, before the code is checked.
                isRunning = false;
                if (msg.what == 67) {

                    @SuppressWarnings("unchecked")
                    final List<ContactInfo> list = (List<ContactInfo>) msg.obj;
                    final int total = msg.arg1;
                    if (msg.arg2 == 1) {// 是当第一次或者刷新时调用
                        customerList.clear();// 先清空客户list
                        // Reset so the count below starts from the new page: a refresh that
                        // returns 10 of 25 rows leaves startRow at 11, 10 rows held and load-more
                        // enabled.
                        startRow = 1;
                    }
                    totalCounts.setText("总数：" + total);
                    customerList.addAll(list);
                    // startRow moves by the number of rows actually returned, not by the page size
                    // of 10.
                    startRow += list.size();

                    dataSize = total;
                    // Stored under TAG so onCreateView can show the total again when the view is
                    // rebuilt.
                    agentApplication.putCount(TAG, dataSize);

                    // 还有未加载的数据时允许加载更多
                    if (dataSize > customerList.size()) {
                        listView.enableLoadMore();
                    } else {
                        listView.disableLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                    onLoad();
                    // 进度条消失
                    mProgress.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                // Any exception is only logged, and the steps after the failing line are skipped.
                LogUtil.error(TAG, e);
            }
        }
    };

    /**
     * Copies a TextView's text to the clipboard and shows it back in a toast; any other view is
     * ignored. getView calls it on a long press on the phone field.
     */
    public void onClickCopyToClipboard(View view) {
        if (view instanceof TextView) {
            String textToClip = ((TextView) view).getText().toString();
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", textToClip));
            ToastUtil.show(getActivity(), "【" + textToClip + "】已复制到剪切板");
        }
    }

    /**
     * 列表框
     */
    public class CustomerAdapter extends BaseAdapter {
        public Context context;
        /**
         * Shared by all rows; it points at whichever row getView handled last.
         */
        public ViewHolder holder;

        public CustomerAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Confirming closes the row's swipe menu and sends delete request 1041 for customerList at
         * deletePosition; cancelling does nothing. The positive button is looked up only after
         * show(), because the dialog's buttons exist once it is shown, and it is then colored red.
         */
        public final void showDeleteDialog(final View convertView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("删除").setMessage("确定删除该客户资料？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((SwipeMenuLayout) convertView).close();
                    ContactInfo contactInfo = customerList.get(deletePosition);
                    RequestSender.send(getActivity(), CustomerListFragment.this,
                        1041, true, contactInfo);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
            }

        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is enabled, so each one can be clicked.
            return true;
        }

        @Override
        public int getCount() {
            if (customerList == null) {
                return 0;
            } else {
                return customerList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the customer; code in this class reads customerList
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup arg2) {
            // First use inflates the row and caches its children. A recycled row reuses them and
            // clears the image and several text fields before they are filled again.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_customer_baobei, null);
                holder = new ViewHolder();
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.image = (ImageView) convertView.findViewById(R.id.listview_customer_baobei_image);
                holder.name = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text01);
                holder.phone = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text02);
                holder.status = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text03);
                holder.createTime = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text04);
                holder.coach = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text05);
                holder.agentFee = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text06);
                holder.studentInfoBody = (LinearLayout) convertView.findViewById(R.id.listview_customer_baobei_studentinfo_body);
                holder.owner = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text07);
                holder.regDate = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text08);
                holder.remark = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text09);
                holder.callButton = (Button) convertView.findViewById(R.id.listview_customer_baobei_call_btn);
                holder.msgButton = (Button) convertView.findViewById(R.id.listview_customer_baobei_msg_btn);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.listview_customer_item_linearLayout);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.image.setImageDrawable(null);
                holder.name.setText(null);
                holder.phone.setText(null);
                holder.status.setText(null);
                holder.createTime.setText(null);
                holder.coach.setText(null);
            }
            // An index past the data returns the view without filling it.
            if (i >= customerList.size()) {
                return convertView;
            }

            ContactInfo contactInfo = customerList.get(i);
            if (contactInfo == null) {
                return convertView;
            }

            // The placeholder goes first, so a recycled row shows it until the photo loads or when
            // there is no photo. The photo URL joins the server address with the customer's
            // relative photo path.
            holder.image.setImageResource(R.drawable.default_photo);
            if (contactInfo.getStudent() != null && StringUtil.isNotEmpty(contactInfo.getStudent().getPhoto())) {
                String url = AppContext.getServerAddress() + contactInfo.getStudent().getPhoto();
                // 加载学员照片
                ImageLoader2.with(getActivity()).load(url).into(holder.image);
            }

            // 名字
            if (contactInfo.getName() != null) {
                // The shown number is the 1-based position, set only together with the name.
                holder.number.setText(String.valueOf(i + 1));
                holder.name.setText(contactInfo.getName());
            }
            // 电话

            if (contactInfo.getPhone() != null) {
                holder.phone.setText(contactInfo.getPhone());
            }
            // A long press copies the number through onClickCopyToClipboard, and returning true
            // consumes the press.
            holder.phone.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickCopyToClipboard(v);
                    return true;
                }
            });
            // 意向状态
            if (contactInfo.getStatus() != null) {
                if (contactInfo.getStatus().getCode() == 10) {
                    holder.status.setTextColor(Color.parseColor("#333333"));
                } else {
                    holder.status.setTextColor(Color.parseColor("#333333"));
                }

                // 即将过期的有特别标示
                if (contactInfo.getDueExpire()) {
                    holder.status.setTextColor(Color.parseColor("#ff9912"));
                    holder.status.setText("即将过期");
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#fffbd8"));
                } else {
                    holder.status.setText(contactInfo.getStatus().getDesc());
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            // 创建时间
            if (contactInfo.getCreateTime() != null) {
                holder.createTime.setText("报备：" + contactInfo.getCreateTime());
            } else {
                holder.createTime.setText("报备：");
            }
            // 推荐者
            if (contactInfo.getCoach() != null) {
                // A coach name longer than four characters is cut to four: a seven-character name
                // shows its first four.
                if (contactInfo.getCoach().getName().length() > 4) {
                    holder.coach.setText("推荐：" + contactInfo.getCoach().getName().substring(0, 4));
                } else {
                    holder.coach.setText("推荐：" + contactInfo.getCoach().getName());
                }
            } else {
                holder.coach.setText("推荐：");
            }
            if (YesNoType.Y == contactInfo.getAgentFeeSettle()) {
                agentFeeText = "代理费：已结清";
                SpannableStringBuilder style = new SpannableStringBuilder(agentFeeText);
                // The span covers characters 4 to 6, the three characters after the four-character
                // prefix, so only the state text is colored: green here and red below.
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#3CB371")), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.agentFee.setText(style);
            } else {
                agentFeeText = "代理费：未结清";
                SpannableStringBuilder style = new SpannableStringBuilder(agentFeeText);
                style.setSpan(new ForegroundColorSpan(Color.RED), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.agentFee.setText(style);
            }
            // 所属人
            if (StringUtil.isNotEmpty(contactInfo.getOwner())) {
                // Owner names are cut to four characters the same way as coach names.
                if (contactInfo.getOwner().length() > 4) {
                    holder.owner.setText("拥有者：" + contactInfo.getOwner().substring(0, 4));
                } else {
                    holder.owner.setText("拥有者：" + contactInfo.getOwner());
                }
            } else {
                holder.owner.setText("拥有者：");
            }
            // 注册日期
            if (StringUtil.isNotEmpty(contactInfo.getRegDate())) {
                holder.regDate.setText("报名：" + contactInfo.getRegDate());
            } else {
                holder.regDate.setText("报名：");
            }
            // 备注
            if (StringUtil.isNotEmpty(contactInfo.getRemark())) {
                holder.remark.setText("备注：" + contactInfo.getRemark());
            } else {
                holder.remark.setText("备注：");
            }

            // Captured for each row, so the call and SMS buttons use the number bound when the row
            // was drawn.
            final String phone = contactInfo.getPhone();
            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneActions.call(getActivity(), phone);
                }
            });

            holder.msgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhoneActions.sendSms(getActivity(), phone);
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads customerList at click time, using the index bound when the row was
                    // drawn.
                    agentApplication.setSelectedItem(customerList.get(i));
                    Intent intent = new Intent(getActivity(), CustomerInfoActivity.class);
                    startActivity(intent);
                }
            });
            // The row view is kept so the dialog can close its swipe menu.
            final View rowView = convertView;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is saved in the shared field, which both the dialog and the delete
                    // reply read.
                    deletePosition = i;
                    showDeleteDialog(rowView);
                }
            });

            return convertView;
        }

    }

    @Override
    public void onCallbackFromThread(int what, Map<String, String> params, ListResult listResult) {
            if (what == 67) {
                // The list reply goes through myHandler, so customerList and the views change in
                // handleMessage rather than in this callback.
                Message msg_listUpdate = myHandler.obtainMessage();
                msg_listUpdate.what = what;

                msg_listUpdate.obj = listResult.getItems();
                msg_listUpdate.arg1 = listResult.getTotal();
                // The request's startRow, or 1 if it cannot be parsed, tells handleMessage whether
                // to clear the list first.
                msg_listUpdate.arg2 = ParamUtil.parseInt(params.get("startRow"), 1);
                myHandler.sendMessage(msg_listUpdate);
            } else if (what == 1041) {
                // The first item of the delete reply is a message; it counts as success when it
                // starts with OK, and otherwise it is shown to the user.
                final String msg = (String) listResult.getItems().get(0);
                if (msg.length() >= 2 && "OK".equals(msg.substring(0, 2))) {
                    Toast.makeText(getActivity(), "删除成功！", Toast.LENGTH_LONG).show();
                    // Removes the row recorded at tap time. It must still point to the same
                    // customer when the reply arrives. The server's rows after it move up one:
                    // the next page and the total follow.
                    customerList.remove(deletePosition);
                    // With 25 total, 20 held and startRow 21, a delete leaves 19 held, startRow 20
                    // and dataSize 24, so the next load-more asks for row 20, which is the
                    // server's former row 21.
                    startRow--;
                    dataSize--;
                    adapter.notifyDataSetChanged();
                } else {
                    MessageUtil.show(getActivity(), msg);
                }
                mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int what, Map<String, String> params, ResponseError responseError) {
        // Falls back to a generic message when the error is null or carries no text.
        String msg = "操作失败";
        if (responseError != null && StringUtil.isNotEmpty(responseError.getMessage())) {
            msg = responseError.getMessage();
        }
        ToastUtil.show(getActivity(), msg);
        mProgress.setVisibility(View.GONE);
        // A failed list request ends the refresh or load-more, so the next one is accepted.
        if (what == 67) {
            isRunning = false;
            onLoad();
        }
    }
}
