/*
 * Shows a ranking list for one owner type over a date range, with a total row first. onCreateView
 * reads ownType and a three-item list (begin date, end date, sort) from the arguments. It then
 * requests those values directly, or, when this is not a search and no rows are held, requests
 * today's date for both ends with no sort. A code 1075 reply replaces the contents of
 * customerList, which RankAdapter holds by reference, so notifyDataSetChanged redraws from that
 * same list. The last begin, end and sort are stored so that pull-to-refresh repeats the same
 * query, and tapping a row opens CustomerReportActivity.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravofen.android.base.BaseFragment;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.widget.XaListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.ResponseError;
import unnamed.CustomerReport;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

public class CustomerRankFragment extends BaseFragment implements ResponseCallback, XaListView.XaListViewListener {
    private final String TAG = CustomerRankFragment.class.getSimpleName();

    private View innerView;
    /**
     * onRefresh reloads only while this is false.
     */
    private Boolean isRunning = false;
    public RankAdapter adapter;

    public ProgressBar mProgress; // 加载数据过程，转圈圈的动画进度条

    private ImageView mImg;
    private TextView mWrongText;
    private XaListView listView;
    /**
     * Shared by reference with RankAdapter; index 0 is drawn as the total row and indexes from 1
     * as ranked owners.
     */
    public List<CustomerReport> customerList = new ArrayList<CustomerReport>();

    /**
     * The last query passed to loadAdmissionData, reused by onRefresh.
     */
    private String mBegin, mEnding, mSort;

    private Bundle arguments;
    /**
     * Chooses the owner type code in loadAdmissionData and is sent as the position extra on item
     * clicks.
     */
    private int ownType;

    /**
     * The list must hold at least three entries, because onCreateView reads indexes 0 to 2.
     */
    public static CustomerRankFragment newInstance(int ownType, ArrayList<String> list, Boolean isSearch) {
        CustomerRankFragment fragment = new CustomerRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ownType", ownType);
        bundle.putStringArrayList("list", list);
        bundle.putBoolean("isSearch", isSearch);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.fragment_list_admission2, container, false);

        arguments = getArguments();
        ownType = arguments.getInt("ownType");
        // list 包含开始日期、结束日期和排序
        ArrayList<String> list = (ArrayList<String>) arguments.get("list");
        // Fixed order: 0 is the begin date, 1 the end date and 2 the sort; fewer than three
        // entries throw IndexOutOfBoundsException.
        String begin = list.get(0);
        String ending = list.get(1);
        String sort = list.get(2);
        Boolean isSearch = arguments.getBoolean("isSearch");

        // 加载数据
        if (isSearch) {
            // Runs before the views and the adapter are assigned below, so it must pass isRefresh
            // false, which touches neither.
            loadAdmissionData(begin, ending, sort, false);
        } else {
            // 第一次进来，customerList.size() == 0
            if (customerList.size() == 0) {
                // Builds yyyy-MM-dd by hand. Calendar.MONTH is zero-based, so 1 is added, and a
                // one-digit month or day gets a leading zero: month index 2 becomes "03", and day
                // 7 becomes "07".
                Calendar calendar = Calendar.getInstance();
                String date = String.valueOf(calendar.get(Calendar.YEAR)) + "-";
                String month = String.valueOf(calendar.get(Calendar.MONTH) + 1) + "";
                if (month.length() == 1)
                    month = "0" + month;
                date += month + "-";
                String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                if (day.length() == 1)
                    day = "0" + day;
                date += day;
                loadAdmissionData(date, date, "", false); // 加载数据，最终的数据请求
            }
        }
        // 自定义的 Progress
        mProgress = (ProgressBar) innerView.findViewById(R.id.progressbar);
        // 加载出错时，显示的图片
        mImg = (ImageView) innerView.findViewById(R.id.gifview);
        // 加载出错时，显示的文字
        mWrongText = (TextView) innerView.findViewById(R.id.load_wrong_text);

        listView = (XaListView) innerView.findViewById(R.id.fragment_admission_listview);

        // 设置底部空余边距
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(listView.getLayoutParams());
        // The 50 dp bottom margin is applied only outside search mode.
        params.setMargins(0, 0, 0, dp2Px(getActivity(), 50));
        if (!isSearch) {
            listView.setLayoutParams(params);
        }
        // 可以继续往上拉加载
        listView.setPullLoadEnable(true);
        listView.setCacheColorHint(0); // 设置用于在列表滚动时绘制高速缓存背景的提示颜色。
        listView.setXListViewListener(this); // 监听
        listView.setupView();

        adapter = new RankAdapter(getActivity(), customerList, this); // 排名列表适配器
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one to index customerList, so position 1
                // opens item 0, the total row.
                CustomerReport report = customerList.get(position - 1);
                // 传数据，进入 CustomerReportActivity 页面
                Intent intent = new Intent(getActivity(), CustomerReportActivity.class);
                intent.putExtra("report", report);
                // Sends the owner type under the position key, not the row number.
                intent.putExtra("position", ownType);

                startActivity(intent);
            }
        });

        // The spinner shows only while no rows are held; the reply and failure callbacks hide it.
        if (customerList.size() == 0) {
            mProgress.setVisibility(View.VISIBLE); // 加载进度动画显示
        } else {
            mProgress.setVisibility(View.GONE); // 加载进度动画 隐藏
        }

        return innerView;
    }

    // 将 dp 转换为 px
    public static int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to nearest by adding 0.5 before the int cast: 50 dp at density 1.5 is 75, plus
        // 0.5 gives 75.5, which casts to 75.
        return (int) (dp * scale + 0.5f);
    }

    public void loadAdmissionData(String begin, String ending, String sort, boolean isRefresh) {

        // The adapter holds this same list object, so clearing it empties the displayed rows. Only
        // with isRefresh is the list cleared, the adapter told at once and the progress spinner
        // shown again; otherwise the rows stay until the reply replaces them.
        if (isRefresh) {
            customerList.clear();
            adapter.notifyDataSetChanged(); // 通知数据刷新
            mProgress.setVisibility(View.VISIBLE); // 加载进度动画显示
            mImg.setVisibility(View.GONE);
            mWrongText.setVisibility(View.GONE);
        }
        CustomerReport report = new CustomerReport();

        // Maps ownType to the request's owner type code: 1 to "1", 2 to "3", 3 to "2", 4 to "10",
        // 5 to "66"; any other value leaves it unset.
        if (1 == ownType) {
            report.setOwnerType("1");
        } else if (2 == ownType) {
            report.setOwnerType("3");
        } else if (3 == ownType) {
            report.setOwnerType("2");
        } else if (4 == ownType) {
            report.setOwnerType("10");
        } else if (5 == ownType) {
            report.setOwnerType("66");
        }
        // Stored before sending, so onRefresh repeats this exact query even if this request fails.
        mBegin = begin;
        mEnding = ending;
        mSort = sort;
        report.setReportDate(begin);
        report.setReportDate2(ending);
        report.setSort(sort);
        Map<String, String> params = new HashMap<String, String>(16);
        // Code 1075 routes the reply to the ranking branch of onCallbackFromThread.
        RequestSender.send(getActivity(), this,
                1075, false, report, params); // 排名信息
    }

    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> params, ListResult listResult) {
        switch (requestCode) {
            case 1075: // 排名信息
                // 收到请求链接成功的消息
                customerList.clear();
                customerList.addAll(listResult.getItems());
                // An empty reply shows the error image and text as the empty state.
                if (listResult.getItems().size() == 0) {
                    mImg.setVisibility(View.VISIBLE);
                    mWrongText.setVisibility(View.VISIBLE);
                } else {
                    mImg.setVisibility(View.GONE);
                    mWrongText.setVisibility(View.GONE);
                }
                // Ends the pull-refresh and load-more states and stamps the refresh time.
                onLoad();
                mProgress.setVisibility(View.GONE); // 加载进度动画隐藏
                adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> params, ResponseError error) {
        // The toast needs an error object, but the view state below updates either way: the error
        // image and text appear while rows from an earlier load stay listed.
        if (error != null) {
            error.makeToast(getActivity());
        }

        mProgress.setVisibility(View.GONE); // 加载进度动画隐藏
        mImg.setVisibility(View.VISIBLE); // 显示错误图片
        mWrongText.setVisibility(View.VISIBLE); // 显示错误文字
    }

    @Override
    public void onRefresh() {
        if (!isRunning) {
            // Passes isRefresh false, so the old rows stay visible until the reply replaces them.
            loadAdmissionData(mBegin, mEnding, mSort, false);
        }
    }

    @Override
    public void onLoadMore() {

    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateUtils.getCurrentTime());

    }

    /**
     * Draws rows straight from the list it was given, which is customerList itself. The single
     * holder field is reassigned on each getView call and used only within that call.
     */
    public class RankAdapter extends BaseAdapter {

        public Context context;
        public List<CustomerReport> customers;
        public RankViewHolder holder;
        public CustomerRankFragment fragment;

        public RankAdapter(Context context, List<CustomerReport> customers, CustomerRankFragment fragment) {
            this.context = context;
            this.customers = customers;
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // A null list is replaced with an empty one, so the count becomes 0.
            if (customers == null)
                customers = new ArrayList<CustomerReport>();
            return customers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row inflates its layout and caches its five text views in a holder stored as
            // the view's tag. A recycled row reuses that holder and is reset to empty text and
            // grey #333333, so values and the orange total styling from its previous row do not
            // linger.
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.listview_customer_rank, null);
                holder = new RankViewHolder();
                holder.indexText = (TextView) view.findViewById(R.id.listview_customer_rank_text01);
                holder.ownerText = (TextView) view.findViewById(R.id.listview_customer_rank_text02);
                holder.amountText = (TextView) view.findViewById(R.id.listview_customer_rank_text03);
                holder.volumeText = (TextView) view.findViewById(R.id.listview_customer_rank_text04);
                holder.ratioText = (TextView) view.findViewById(R.id.listview_customer_rank_text05);
                view.setTag(holder);
            } else {
                holder = (RankViewHolder) view.getTag();
                holder.indexText.setText("");
                holder.ownerText.setText("");
                holder.amountText.setText("");
                holder.volumeText.setText("");
                holder.ratioText.setText("");
                holder.indexText.setTextColor(Color.parseColor("#333333"));
                holder.ownerText.setTextColor(Color.parseColor("#333333"));
                holder.amountText.setTextColor(Color.parseColor("#333333"));
                holder.volumeText.setTextColor(Color.parseColor("#333333"));
                holder.ratioText.setTextColor(Color.parseColor("#333333"));
            }
            // A position past the list's end is left blank after the reset.
            if (position < customers.size()) {
                CustomerReport report = customers.get(position);
                // Row 0 is the total row: the index shows 0, the owner shows 合计, and all five
                // fields turn orange #FFAE00; that row's own owner value is not shown.
                if (position == 0) { // 第 0 行为合计

                    holder.indexText.setText("0");
                    holder.ownerText.setText("合计");

                    holder.indexText.setTextColor(Color.parseColor("#FFAE00"));
                    holder.ownerText.setTextColor(Color.parseColor("#FFAE00"));
                    holder.amountText.setTextColor(Color.parseColor("#FFAE00"));
                    holder.volumeText.setTextColor(Color.parseColor("#FFAE00"));
                    holder.ratioText.setTextColor(Color.parseColor("#FFAE00"));

                } else { // 从1位开始，1、2、3 ...
                    // Rows from 1 on show their position as the rank, so row 3 shows "3".
                    holder.indexText.setText(position + "");
                    if (customers.get(position).getOwner() != null) {
                        holder.ownerText.setText(customers.get(position).getOwner());
                    }
                }
                // Amount and volume are written only when present; otherwise the reset leaves them
                // empty.
                if (customers.get(position).getReportAmount() != null) {
                    holder.amountText.setText(customers.get(position).getReportAmount() + "");
                }
                if (customers.get(position).getVolume() != null) {
                    holder.volumeText.setText(customers.get(position).getVolume() + "");
                }
                // The ratio is volume / reportAmount as a percentage with one decimal. For
                // example, 3 / 8 = 0.375 shows "37.5%". An amount of 0 shows "0%" when volume is
                // also 0, and "100%" otherwise. A missing amount or volume leaves the ratio blank.
                if (report.getReportAmount() == null || report.getVolume() == null) {
                    holder.ratioText.setText("");
                } else if (report.getReportAmount() == 0 && report.getVolume() == 0) {
                    holder.ratioText.setText("0%");
                } else if (report.getReportAmount() == 0 && report.getVolume() != 0) {
                    holder.ratioText.setText("100%");
                } else {
                    float ratio = (float) report.getVolume() / report.getReportAmount();
                    // One decimal place is kept: 2 / 3 gives 66.666…, which shows as "66.7%".
                    DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
                    String percent = df.format(ratio * 100);// 返回的是String类型
                    holder.ratioText.setText(percent + "%");
                }
            }

            return view;
        }

    }

    /**
     * Holds one row's five text views and is attached as the row's tag, so recycled rows skip
     * findViewById.
     */
    public final class RankViewHolder {
        public TextView indexText = null;
        public TextView ownerText = null;
        public TextView amountText = null;
        public TextView volumeText = null;
        public TextView ratioText = null;
    }

}
