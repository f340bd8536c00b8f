/*
 * Shows one page at a time of customer search results and lets the agent open, call, text or
 * delete a customer, send a group SMS, or import the results into the phone's contacts. Criteria
 * come from the search box, as a name or a digits-only phone, or from the bundle
 * CustomerSearchActivity returns to onActivityResult. advancedSearch turns the criteria fields
 * into a ContactInfo filter and sends request 67 with a 1-based startRow. onCallbackFromThread
 * appends each page to customerList, which ResultAdapter renders. Paging compares the server total
 * in dataSize with the loaded count, and isRunning, cleared in onLoad, keeps pull-refresh and
 * load-more from overlapping.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseFragmentActivity;
import com.dravofen.model.YesNoType;
import com.dravofen.tm.crm.domain.CustomerStatus;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.SwipeMenuLayout;
import com.fendarix.wyapps.agent.widget.XaListView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.DateUtils;
import unnamed.Md5Util;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.ImageLoader;
import unnamed.ResponseError;
import unnamed.LogUtil;
import unnamed.AgentFeeMode;
import unnamed.MessageUtil;
import unnamed.ContactInfo;
import unnamed.TaskExecutor;
import unnamed.ContactsManager;
import unnamed.ListResult;
import unnamed.AgentFeeModeUtil;
import unnamed.ResponseCallback;
import unnamed.RequestSender;
import unnamed.PhoneActions;

/**
 * @ClassName: CustomerSearchResultActivity
 * @Description: 超级搜索结果列表页面
 */
public class CustomerSearchResultActivity extends BaseFragmentActivity implements XaListView.IXListViewListener, ResponseCallback {
    /**
     * Also serves as the key under which the result total is stored on the application object, and
     * as the log tag.
     */
    private final String TAG = CustomerSearchResultActivity.class.getSimpleName();

    private AgentApplication agentApplication;
    private RelativeLayout mActionBarLayout;
    private ImageView mBack;
    private EditText mySearchEdit;
    /**
     * Custom list with a pull-to-refresh header at position 0 and a load-more footer that is shown
     * only while more rows exist on the server.
     */
    private XaListView mResultList;
    private TextView mTotleTv;

    private ProgressBar mProgress;
    private LinearLayout emptyView;
    private ImageView emptyViewNone;
    private TextView emptyText;
    private ImageView searchStudent;
    private ResultAdapter myAdapt;
    /**
     * Raw text of the last search, read from the search box when a search is started.
     */
    private String text;
    /**
     * Set by onRefresh so that the next request 67 reply replaces customerList instead of
     * appending to it; cleared by that reply or by a failure of request 67.
     */
    private boolean isRefresh;
    /**
     * Busy flag for pull-refresh and load-more, which check and set it; onLoad clears it when a
     * page reply or a failure arrives.
     */
    private boolean isRunning;
    /**
     * Total number of matches the server reported for the current filter; while it exceeds
     * customerList.size() more pages exist, and a confirmed delete lowers it by one.
     */
    private int dataSize;

    /**
     * Rows loaded so far, in server order; adapter positions index straight into this list.
     */
    private List<ContactInfo> customerList = new ArrayList<ContactInfo>();

    /**
     * Search criteria; advancedSearch leaves out any that are null or empty. Name and phone can
     * come from the search box, while onActivityResult sets every one of them at once from the
     * search screen's bundle.
     */
    private String customerName;
    private String customerPhone;
    private String firstTimeBegin;
    private String firstTimeEnding;
    private String customerStatus;
    private String agentFeeProcessMode;
    private String agentFeeSettle;
    private String baoMingTimeBegin;
    private String baoMingTimeEnding;
    private String customerOwner;
    private String owner;
    private String trainGround;
    /**
     * Filter built by the latest advancedSearch call; customerListMsg reuses it for request 70 and
     * sends nothing while it is still null.
     */
    private ContactInfo customer;
    /**
     * When true, the next request 67 reply opens SmsGroupSendActivity with the phones of the
     * loaded rows, and then the flag is reset.
     */
    private boolean isTalk = false;
    /**
     * Rewritten by getView for each row it binds.
     */
    private String agentFeeText;

    /**
     * Reused buffer of phone numbers for the isTalk path; it is cleared before each fill.
     */
    private ArrayList<String> phoneList = new ArrayList<String>();

    private AlertDialog.Builder mBuilder;
    /**
     * Current confirm dialog of addInContacts; its button handlers dismiss it through this field,
     * which is set before the dialog is shown.
     */
    private AlertDialog confirmDialog;

    /**
     * While set, each request 67 reply asks for the next page until every match is loaded, and
     * then synchContacts runs the import.
     */
    private boolean needSynchContacts;
    /**
     * Permissions requested before a contacts import.
     */
    private String[] permissionContactsArray = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    private static final int REQUESTCODE = 10;
    /**
     * Background executor that runs the contact writes, off the main thread.
     */
    private TaskExecutor baseThread = new TaskExecutor();

    /**
     * Single daemon-thread scheduler, used here to delay showing the soft keyboard.
     */
    public ScheduledThreadPoolExecutor scheduledPool
            = new ScheduledThreadPoolExecutor(1, new DaemonThreadFactory());

    /**
     * Used with matches(), so the whole input must be one or more digits. For example "13800"
     * counts as a phone number, while "" or "138ab" count as a name.
     */
    private Pattern numberPattern = Pattern.compile("[0-9]+");
    /**
     * Index of the row whose delete was last confirmed; the request 1041 reply removes whatever
     * index this field holds when it arrives.
     */
    private int deletePosition;

    /**
     * Binds the views and handlers. No request is sent here, so the list stays empty until the
     * user searches or comes back from the search screen with criteria.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list_02);

        agentApplication = (AgentApplication) getApplication();
        mBack = (ImageView) findViewById(R.id.student_list_backbtn);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerSearchResultActivity.this.finish();
            }
        });
        mActionBarLayout = (RelativeLayout) findViewById(R.id.student_list_top);

        mResultList = (XaListView) findViewById(R.id.student_list_listview);
        mResultList.setBackgroundColor(Color.parseColor("#F0F0F0"));
        mTotleTv = (TextView) findViewById(R.id.student_list_totleCounts);
        mProgress = (ProgressBar) findViewById(R.id.load_Progress);

        emptyView = (LinearLayout) findViewById(R.id.progressBar02);
        emptyView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        emptyViewNone = (ImageView) findViewById(R.id.emptyView_none);
        emptyText = (TextView) findViewById(R.id.load_text);

        // Pull-refresh is on from the start, while the footer stays hidden until a reply shows
        // that the server has more rows than are loaded.
        mResultList.setPullRefreshEnable(true);
        // 设置监听器
        mResultList.setXListViewListener(this);
        mResultList.hideFooter();
        myAdapt = new ResultAdapter(this);
        mResultList.setAdapter(myAdapt);

        mResultList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list's pull-to-refresh header, so data rows start at position
                // 1 and map to customerList index position - 1. Positions past the data, such as the
                // footer, are ignored too.
                if (position == 0 || position > customerList.size()) {
                    return;
                } else {
                    // The chosen row is stored on the application object, not in the intent.
                    // Request code 1 is the one onActivityResult checks, but it acts only on
                    // result code 2.
                    agentApplication.setSelectedItem(customerList.get(position - 1));
                    Intent intent = new Intent(CustomerSearchResultActivity.this, CustomerInfoActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        mySearchEdit = (EditText) findViewById(R.id.mysearch_edit);
        SpannableString hint = new SpannableString("请输入姓名或手机号");
        mySearchEdit.setHint(hint);
        searchStudent = (ImageView) findViewById(R.id.search_student);

        mySearchEdit.setFocusable(true);
        mySearchEdit.setFocusableInTouchMode(true);
        mySearchEdit.requestFocus();
        // The keyboard is shown 300 ms later, on the scheduler's thread, after the focus request
        // above.
        scheduledPool.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        mySearchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mySearchEdit, 0);
            }
        }, 300, TimeUnit.MILLISECONDS);

        mySearchEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed; every other action returns
                // false, so the default handling goes ahead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mySearchEdit.getWindowToken(), 0);
                    }
                    // Input made only of digits counts as a phone number, anything else as a name;
                    // each branch clears the other field. Input over 15 characters is ignored and
                    // the earlier value stays.
                    text = mySearchEdit.getText().toString();
                    if (text != null) {
                        if (numberPattern.matcher(text).matches()) {
                            if (text.length() <= 15) {
                                customerPhone = text;
                                customerName = null;
                            }
                        } else {
                            if (text.length() <= 15) {
                                customerName = text;
                                customerPhone = null;
                            }
                        }

                        // Clears the list and shows the loading empty view before the request goes
                        // out, so startRow works out to 0 + 1 = 1. Empty input takes the name
                        // branch with an empty name, which advancedSearch leaves out, so the
                        // search then runs on the other criteria.
                        customerList.clear();
                        mResultList.setEmptyView(emptyView);
                        mProgress.setVisibility(View.VISIBLE);
                        emptyViewNone.setVisibility(View.GONE);
                        emptyText.setText("加载中，请稍候");
                        myAdapt.notifyDataSetChanged();
                        mResultList.hideFooter();
                        advancedSearch(customerList.size() + 1, "10");
                    } else {
                        ToastUtil.show(CustomerSearchResultActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT);
                    }
                    return true;
                }
                return false;
            }
        });

        // The search icon repeats the same steps as the keyboard search action, and it also shows
        // the progress bar first.
        searchStudent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mySearchEdit.getWindowToken(), 0);
                text = mySearchEdit.getText().toString();
                if (text != null) {
                    if (numberPattern.matcher(text).matches()) {
                        // 表示为手机号
                        if (text.length() <= 15) {
                            customerPhone = text;
                            customerName = null;
                        }
                    } else {
                        // 表示为中文和英文组合
                        if (text.length() <= 15) {
                            customerName = text;
                            customerPhone = null;
                        }
                    }
                    customerList.clear();
                    mResultList.setEmptyView(emptyView);
                    mProgress.setVisibility(View.VISIBLE);
                    emptyViewNone.setVisibility(View.GONE);
                    emptyText.setText("加载中，请稍候");
                    myAdapt.notifyDataSetChanged();
                    mResultList.hideFooter();
                    advancedSearch(customerList.size() + 1, "10");
                } else {
                    ToastUtil.show(CustomerSearchResultActivity.this, "请输入搜索条件", Toast.LENGTH_SHORT);
                }

            }
        });
    }

    /**
     * On API 23 and up, AndPermission asks for the given permissions and shows a custom rationale
     * dialog first. Once they are granted, or straight away on older versions, isSms selects
     * either sendMessages or addInContacts, and it also picks the texts of the rationale and the
     * denial toast.
     */
    private void checkContactsPermission(final Context context, String[] permissionContacts, final boolean isSms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context)
                    .runtime()
                    .permission(permissionContacts)
                    .rationale(new Rationale<List<String>>() {
                        @Override
                        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                            String text = "";
                            if (isSms) {
                                text = "应用将申请以下权限用于短信群发\n[发送短信权限]";
                            } else {
                                text = "应用将申请以下权限用于保存学员联系方式\n[通讯录访问访问权限]";
                            }
                            final Dialog dialog = new AlertDialog.Builder(context).create();
                            View view = LayoutInflater.from(context).inflate(R.layout.float_window_apply, null);
                            TextView sure = (TextView) view.findViewById(R.id.float_window_sure);
                            TextView cancel = (TextView) view.findViewById(R.id.float_window_cancel);
                            TextView textTV = (TextView) view.findViewById(R.id.float_window_text);
                            textTV.setText(text);

                            sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    executor.execute();
                                    dialog.dismiss();
                                }

                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    executor.cancel();
                                    dialog.dismiss();
                                }
                            });

                            WindowManager manager = getWindowManager();
                            DisplayMetrics metrics = new DisplayMetrics();
                            manager.getDefaultDisplay().getMetrics(metrics);
                            int width = metrics.widthPixels;
                            // The window attributes and custom content are set after show(). The
                            // width is 85% of the screen width, so a 1080 px wide display gives
                            // (int)(1080 * 0.85) = 918 px, and the height wraps the content.
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.width = (int) (width * 0.85);
                            dialogWindow.setAttributes(lp);
                            // Sets the inflated layout as the whole window content, so the dialog
                            // shows only the custom view.
                            dialogWindow.setContentView(view);
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (isSms) {
                                sendMessages();
                            } else {
                                addInContacts();
                            }
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // A failure while showing the denial toast is only logged.
                            try {
                                String text = "";
                                if (isSms) {
                                    text = "群发短信需要获取发送短信权限!";
                                } else {
                                    text = "添加到通讯录需要获取通讯录权限!";
                                }
                                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.error(TAG, e);
                            }
                        }
                    })
                    .start();
        } else {
            if (isSms) {
                sendMessages();
            } else {
                addInContacts();
            }
        }
    }


    /**
     * Shows one row per entry of customerList. getItem and getItemId return the position itself
     * rather than the ContactInfo.
     */
    public class ResultAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call, so between calls it holds the holder of the row bound
         * last.
         */
        public ViewHolder holder;
        public Context context;


        public ResultAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {
            if (customerList == null) {
                return 0;
            }
            return customerList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Every row reports itself enabled, so taps reach the list's item click listener.
         */
        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Asks for confirmation first. On confirm it records the position, closes the row's swipe
         * menu and sends request 1041 with that row's ContactInfo. customerList changes only when
         * the server answers OK.
         */
        public void deleteItem(final int position, final View itemView) {

            new android.app.AlertDialog.Builder(CustomerSearchResultActivity.this)
                    .setTitle("删除客户")
                    .setMessage("确定要删除吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePosition = position;
                            ((SwipeMenuLayout) itemView).close();
                            ContactInfo info = customerList.get(position);
                            // 1041：删除客户
                            RequestSender.send(CustomerSearchResultActivity.this, CustomerSearchResultActivity.this, 1041, true, info);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }

        @Override

        // 设置显示在Item上的资源,包括图片,文本
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(CustomerSearchResultActivity.this).inflate(
                        R.layout.listview_customer_baobei, null);
                holder = new ViewHolder();

                holder.numberText = (TextView) convertView.findViewById(R.id.number);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.listview_customer_baobei_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text01);
                holder.phoneText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text02);
                holder.statusText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text03);
                holder.createTimeText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text04);
                holder.coachText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text05);
                holder.feeText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text06);
                holder.studentInfoBody = (LinearLayout) convertView.findViewById(R.id.listview_customer_baobei_studentinfo_body);
                holder.ownerText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text07);
                holder.regDateText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text08);
                holder.remarkText = (TextView) convertView.findViewById(R.id.listview_customer_baobei_text09);
                holder.callButton = (Button) convertView.findViewById(R.id.listview_customer_baobei_call_btn);
                holder.msgButton = (Button) convertView.findViewById(R.id.listview_customer_baobei_msg_btn);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.listview_customer_item_linearLayout);
                holder.deleteText = (TextView) convertView.findViewById(R.id.delete);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

                holder.photoImage.setImageDrawable(null);
                holder.nameText.setText(null);
                holder.phoneText.setText(null);
                holder.statusText.setText(null);
                holder.createTimeText.setText(null);
                holder.coachText.setText(null);
            }

            // Guards against positions that are no longer in the list, and against null entries,
            // by returning the row unbound.
            if (position >= customerList.size()) {
                return convertView;
            }
            final ContactInfo info = customerList.get(position);
            if (info == null) {
                return convertView;
            }

            // The placeholder goes on first. The image is tagged with the MD5 of its URL, and the
            // load callback looks inside this row for a view tagged with the MD5 of the tag it
            // gets back. If the row has been recycled for another customer in the meantime,
            // nothing matches and the late drawable is dropped.
            holder.photoImage.setImageResource(R.drawable.default_photo);
            if (info.getStudent() != null && StringUtil.isNotEmpty(info.getStudent().getPhoto())) {
                String url = AppContext.getServerAddress() + info.getStudent().getPhoto();
                holder.photoImage.setTag(Md5Util.md5(url));
                final View listItemView = convertView;
                ImageLoader.load(CustomerSearchResultActivity.this, holder.photoImage, url, new ImageLoader.Callback() {
                    @Override
                    public void onLoaded(Drawable drawable, String tag) {
                        ImageView image = (ImageView) listItemView.findViewWithTag(Md5Util.md5(tag));
                        if (image != null && drawable != null) {
                            image.setImageDrawable(drawable);
                        }
                    }
                });
            }

            // The number shown is 1-based, so position 0 shows "1". It is set only when the name
            // is present.
            if (info.getName() != null) {
                holder.numberText.setText(String.valueOf(position + 1));
                holder.nameText.setText(info.getName());
            }
            if (info.getPhone() != null) {
                holder.phoneText.setText(info.getPhone());

            }
            if (info.getStatus() != null) {
                if (info.getStatus().getCode() == 10) {
                    holder.statusText.setTextColor(Color.parseColor("#333333"));
                } else {
                    holder.statusText.setTextColor(Color.parseColor("#333333"));
                }
                // A near-expiry customer gets the near-expiry label and a highlighted row
                // background in place of the status description. Other customers get the status
                // text and the plain background.
                if (info.getDueExpire()) {
                    holder.statusText.setTextColor(Color.parseColor("#ff9912"));
                    holder.statusText.setText("即将过期");
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#fffbd8"));
                } else {
                    holder.statusText.setText(info.getStatus().getDesc());
                    holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            if (info.getCreateTime() != null) {
                holder.createTimeText.setText("报备：" + info.getCreateTime());

            } else {
                holder.createTimeText.setText("报备：");

            }
            if (info.getCoach() != null) {
                // Coach names longer than four characters are cut to their first four, so a
                // six-character name shows only its first four characters.
                if (info.getCoach().getName().length() > 4) {
                    holder.coachText.setText("推荐：" + info.getCoach().getName().substring(0, 4));
                } else {
                    holder.coachText.setText("推荐：" + info.getCoach().getName());
                }
            } else {
                holder.coachText.setText("推荐：");
            }

            // The span covers characters 4 to 6, the three-character status after the
            // four-character label prefix. Any value other than Y, null included, shows as not
            // settled.
            if (YesNoType.Y == info.getAgentFeeSettle()) {
                agentFeeText = "代理费：已结清";
                SpannableStringBuilder style = new SpannableStringBuilder(agentFeeText);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#3CB371")), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.feeText.setText(style);
            } else {
                agentFeeText = "代理费：未结清";
                SpannableStringBuilder style = new SpannableStringBuilder(agentFeeText);
                style.setSpan(new ForegroundColorSpan(Color.RED), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.feeText.setText(style);
            }

            // Owner names are cut to four characters in the same way as coach names.
            if (StringUtil.isNotEmpty(info.getOwner())) {
                if (info.getOwner().length() > 4) {
                    holder.ownerText.setText("拥有者：" + info.getOwner().substring(0, 4));
                } else {
                    holder.ownerText.setText("拥有者：" + info.getOwner());
                }
            } else {
                holder.ownerText.setText("拥有者：");
            }

            if (StringUtil.isNotEmpty(info.getRegDate())) {
                holder.regDateText.setText("报名：" + info.getRegDate());
            } else {
                holder.regDateText.setText("报名：");
            }

            if (StringUtil.isNotEmpty(info.getRemark())) {
                holder.remarkText.setText("备注：" + info.getRemark());
            } else {
                holder.remarkText.setText("备注：");
            }

            // The listeners are set again on every bind, so a recycled row's buttons act on the
            // phone number of the row it now shows.
            final String phone = info.getPhone();
            holder.callButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneActions.call(CustomerSearchResultActivity.this, phone);
                }
            });
            holder.msgButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneActions.sendSms(CustomerSearchResultActivity.this, phone);
                }
            });
            // This tap uses the adapter position directly, with no header offset, and opens the
            // detail screen without asking for a result.
            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    agentApplication.setSelectedItem(customerList.get(position));
                    Intent intent = new Intent(CustomerSearchResultActivity.this, CustomerInfoActivity.class);
                    startActivity(intent);
                }
            });
            // Captured so that the delete confirmation can close this row's swipe menu.
            View itemView = convertView;
            holder.deleteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItem(position, itemView);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's child views so that getView does not search the layout again for a recycled
     * row.
     */
    public final class ViewHolder {
        public ImageView photoImage = null;
        public TextView numberText = null;
        public TextView nameText = null;
        public TextView phoneText = null;
        public TextView statusText = null;
        public TextView createTimeText = null;
        public TextView coachText = null;
        public TextView feeText = null;
        public LinearLayout studentInfoBody = null;
        public TextView ownerText;
        public TextView regDateText;
        public TextView remarkText;
        public Button callButton = null;
        public Button msgButton = null;
        public LinearLayout itemLayout;
        public TextView deleteText;
    }

    /**
     * Stops both list indicators and clears isRunning. It runs after each request 67 reply or
     * failure, and when load-more finds no rows left.
     */
    private void onLoad() {
        mResultList.stopRefresh();
        mResultList.stopLoadMore();
        isRunning = false;
        mResultList.setRefreshTime(DateUtils.getCurrentTime());
    }

    /**
     * Starts again from row 1. The current rows stay on screen until the reply arrives and
     * replaces them.
     */
    @Override
    public void onRefresh() {
        if (!isRunning) {
            isRunning = true;
            isRefresh = true;
            advancedSearch(1, "10");
        }

    }

    /**
     * For example, with dataSize 25 and 20 rows loaded it requests startRow 21 and pageSize 10.
     * With every row loaded it only stops the indicator.
     */
    @Override
    public void onLoadMore() {
        if (dataSize > customerList.size()) {
            if (!isRunning) {
                isRunning = true;
                advancedSearch(customerList.size() + 1, "10");
            }

        } else {
            onLoad();
        }

    }

    /**
     * The limit is checked against the server total, not the loaded rows, so 150 matches are
     * refused even when only 10 are loaded. Otherwise request 70 asks the server for the numbers
     * using the last filter.
     */
    private void sendMessages() {
        if (dataSize > 100) {
            MessageUtil.show(CustomerSearchResultActivity.this, "群发短信最多只能群发100人，请重新搜索后发送");
        } else if (customerList.size() == 0) {
            MessageUtil.show(this, "请搜索后再试。");
        } else {
            customerListMsg();
        }

    }

    /**
     * Shows the importing message through MessageUtil; nothing in this method dismisses it.
     */
    private void showLoadingDialog() {
        String message = "正在导入...";
        MessageUtil.show(this, message);
    }

    /**
     * Pages through every match before importing. With a total of 25 and 10 rows loaded, it
     * requests startRow 11. Each request 67 reply then calls back here until 25 rows are loaded,
     * and only then does the import start.
     */
    private void synchContacts() {
        needSynchContacts = true;
        if (dataSize > customerList.size()) {
            advancedSearch(customerList.size() + 1, "10");
        } else {
            // Contact writes run on the executor thread, over a copy of the rows taken here. The
            // flag is cleared as the import starts, so a later page result starts no second one.
            // The result goes back through toastHandler, which is created on the main thread.
            needSynchContacts = false;
            final List<ContactInfo> rows = new ArrayList<ContactInfo>(customerList);
            baseThread.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ContactsManager contactsManager = ContactsManager.getInstance(AgentApplication.getGlobalContext());
                    for (ContactInfo contactInfo : rows) {
                        contactsManager.addContact(AgentApplication.getGlobalContext(), contactInfo.getName(), contactInfo.getPhone(), "");
                    }
                    toastHandler.sendEmptyMessage(0);
                }
            });
        }
    }

    /**
     * Message 0 ends a contacts import.
     */
    private Handler toastHandler = new Handler(new Handler.Callback() {
        // Messages other than 0 are consumed with no action.
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                needSynchContacts = false;
                MessageUtil.show(CustomerSearchResultActivity.this, "导入成功");
            }
            return true;
        }
    });

    /**
     * Needs at least one loaded row. If the import service is already running, it only tells the
     * user so. Otherwise it asks for confirmation and then starts synchContacts, which may still
     * fetch more pages before writing.
     */
    private void addInContacts() {
        if (customerList.size() == 0) {
            MessageUtil.show(this, "请搜索后再试。");
        } else {
            mBuilder = new AlertDialog.Builder(this);
            if (AppContext.isServiceRunning(CustomerSearchResultActivity.this, "com.fendarix.wyapps.agent.service.ImportPhoneBookService")) {
                mBuilder.setTitle("友情提示");
                mBuilder.setMessage("当前同步服务正在运行");
                mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog = mBuilder.create();
                confirmDialog.show();
            } else {
                // Unlike the other branch, these handlers dismiss through the confirmDialog field.
                // That field holds this dialog, because it is assigned below before show().
                mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                        showLoadingDialog();
                        synchContacts();
                    }
                });
                mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.dismiss();
                    }
                });
                mBuilder.setTitle("友情提示");
                mBuilder.setMessage("请确认是否将当前所有在学学员的联系电话导入到您的手机通讯录？");
                confirmDialog = mBuilder.create();
                confirmDialog.show();
            }
        }
    }

    /**
     * Builds a new filter on every call, with expired set to N and every non-empty criterion
     * copied over. Status, fee mode, settle flag and training ground are turned from their display
     * text into domain values through lookups. The reply arrives in onCallbackFromThread under
     * code 67.
     */
    public void advancedSearch(int index, String pageSize) {
        customer = new ContactInfo();
        customer.setExpired(YesNoType.N);
        if (StringUtil.isNotEmpty(customerName)) {
            customer.setName(customerName);
        }
        if (StringUtil.isNotEmpty(customerPhone)) {
            customer.setPhone(customerPhone);
        }
        if (StringUtil.isNotEmpty(firstTimeBegin)) {
            customer.setCreateTime(firstTimeBegin);
        }
        if (StringUtil.isNotEmpty(firstTimeEnding)) {
            customer.setCreateTime2(firstTimeEnding);
        }

        if (StringUtil.isNotEmpty(customerStatus)) {
            customer.setStatus(CustomerStatus.getStatus(customerStatus));
        }

        if (StringUtil.isNotEmpty(agentFeeProcessMode)) {
            customer.setAgentFeeProcessMode(new AgentFeeMode());
            customer.getAgentFeeProcessMode().setId(AgentFeeModeUtil.findByName(agentFeeProcessMode).getId());
        }

        if (StringUtil.isNotEmpty(agentFeeSettle)) {
            customer.setAgentFeeSettle(YesNoType.getTypeByDesc(agentFeeSettle));
        }

        if (StringUtil.isNotEmpty(baoMingTimeBegin)) {
            customer.setRegDate(baoMingTimeBegin);
        }
        if (StringUtil.isNotEmpty(baoMingTimeEnding)) {
            customer.setRegDate2(baoMingTimeEnding);
        }
        if (StringUtil.isNotEmpty(owner)) {
            customer.setOwner(owner);
        }

        if (StringUtil.isNotEmpty(customerOwner)) {
            customer.setOwnerType(customerOwner);

        }

        if (StringUtil.isNotEmpty(trainGround)) {
            customer.setTrainGround(new AgentFeeMode());
            customer.getTrainGround().setId(AgentFeeModeUtil.findByName(trainGround).getId());
        }

        Map<String, String> paramMap = new HashMap<String, String>(16);
        // startRow is 1-based and any index of 0 or below becomes 1, so index 0 sends "1" and
        // index 21 sends "21".
        paramMap.put("startRow", "" + (index > 0 ? index : 1));
        paramMap.put("pageSize", pageSize);
        // 67：客户筛选
        RequestSender.send(CustomerSearchResultActivity.this, CustomerSearchResultActivity.this, 67, false, customer, paramMap);
    }

    /**
     * Reuses the filter of the last search, so the server returns the numbers for that same result
     * set.
     */
    public void customerListMsg() {
        if (customer != null) {
            // 70：获取群发短信的号码
            RequestSender.send(this, this, 70, false, customer);
        }
    }

    /**
     * Opens the actions menu as a dropdown under the given view and dims the window to alpha 0.8
     * while it shows; the dismiss listener restores 1. The setting entry is hidden.
     */
    public void moreMenu(View view) {
        View popView = LayoutInflater.from(this).inflate(R.layout.popupwindow_student_menu2, null);
        LinearLayout talk = (LinearLayout) popView.findViewById(R.id.talk);
        LinearLayout importContacts = (LinearLayout) popView.findViewById(R.id.impot_adress);
        LinearLayout search = (LinearLayout) popView.findViewById(R.id.search_students);
        LinearLayout setting = (LinearLayout) popView.findViewById(R.id.setting);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        darkenBackground(0.8f);

        // Touches outside the popup dismiss it and are consumed.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // 设置背景图片
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));

        // 设置点选窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view);
        setting.setVisibility(View.GONE);
        // 在dismiss中恢复透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
            }
        });

        // 群发短信的点击事件
        talk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                sendMessages();

                popupWindow.dismiss();
            }
        });
        // 导入通讯录的点击事件
        importContacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The import goes through the permission check with isSms false, which leads to
                // addInContacts.
                checkContactsPermission(CustomerSearchResultActivity.this, permissionContactsArray, false);
            }
        });
        // 搜学员的点击事件
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // The search screen is started with request code 1; onActivityResult applies its
                // criteria when it returns result code 2.
                Intent intent = new Intent(CustomerSearchResultActivity.this, CustomerSearchActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window and adds the dim-behind flag; the Float argument
     * is unboxed into the layout parameter.
     */
    private void darkenBackground(Float alpha) {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getWindow().setAttributes(lp);

    }


    /**
     * Only request 1 with result 2 is handled. Every criterion is replaced from the extras, so a
     * key the search screen did not send becomes null and drops out of the filter. The search box
     * is cleared, the total is reset to 0 and the first page is requested.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {

            Bundle bundle = data.getExtras();
            customerName = bundle.getString("name");
            customerPhone = bundle.getString("phone");
            firstTimeBegin = bundle.getString("firstTime_begin");
            firstTimeEnding = bundle.getString("firstTime_ending");
            customerStatus = bundle.getString("customerStatus");
            agentFeeProcessMode = bundle.getString("agentFeeProcessMode");
            agentFeeSettle = bundle.getString("agentFeeSettle");
            baoMingTimeBegin = bundle.getString("baomingTime_begin");
            baoMingTimeEnding = bundle.getString("baomingTime_ending");
            owner = bundle.getString("owner");
            customerOwner = bundle.getString("customerOwner");
            trainGround = bundle.getString("trainGround");

            customerList.clear();
            mResultList.setEmptyView(emptyView);
            mProgress.setVisibility(View.VISIBLE);
            emptyViewNone.setVisibility(View.GONE);
            emptyText.setText("加载中，请稍候");
            mProgress.setVisibility(View.VISIBLE);
            mySearchEdit.setText("");
            mySearchEdit.clearFocus();
            mResultList.hideFooter();
            mTotleTv.setText("总数:0");

            advancedSearch(1, "10");
        }
    }

    /**
     * Handles successful replies by request code: 67 for result pages, 70 for group-SMS numbers
     * and 1041 for deletes.
     */
    @Override
    public void onCallbackFromThread(int requestCode, Map<String, String> request, ListResult result) {

        switch (requestCode) {

            // 客户筛选
            case 67:
                // A refresh empties the list only now, so the old rows stay visible while the
                // request is running.
                if (isRefresh) {
                    isRefresh = false;
                    customerList.clear();
                }
                customerList.addAll(result.getItems());
                dataSize = result.getTotal();

                mTotleTv.setText("总数:"+ result.getTotal());
                // Publishes the total on the application object under this activity's TAG.
                agentApplication.putCount(TAG, result.getTotal());

                mProgress.setVisibility(View.GONE);
                myAdapt.notifyDataSetChanged();

                // With no rows, the empty view switches from the loading text to the no-results
                // icon and text.
                if (customerList.size() == 0) {
                    mResultList.hideFooter();
                    emptyViewNone.setVisibility(View.VISIBLE);
                    emptyText.setText("没有搜索到结果");
                }
                // Shows the footer while the server reports more matches than are loaded, for
                // example a total of 25 with 20 loaded.
                if (dataSize > customerList.size()) {
                    mResultList.showFooter();
                } else {
                    mResultList.hideFooter();
                }
                // Continues a pending contacts import, either with the next page or, once every
                // row is loaded, with the import itself.
                if (needSynchContacts) {
                    if (dataSize > customerList.size()) {
                        advancedSearch(customerList.size() + 1, "10");
                    } else {
                        synchContacts();
                    }
                }
                if (isTalk) {
                    phoneList.clear();
                    for (ContactInfo info : customerList) {
                        phoneList.add(info.getPhone());
                    }

                    Intent intent = new Intent(this, SmsGroupSendActivity.class);
                    intent.putExtra("phoneList", phoneList);
                    startActivity(intent);
                    isTalk = false;
                }
                onLoad();
                break;

            // 群发短信的号码
            case 70:
                // The reply's first item is one string of phone numbers, handed to the SMS screen
                // as the StudentPhone extra.
                String phones = (String) result.getItems().get(0);
                Intent intent = new Intent(this, SmsGroupSendActivity.class);
                intent.putExtra("StudentPhone", phones);
                startActivity(intent);
                break;

            // 删除客户
            case 1041:
                // The delete counts as successful only when the reply starts with "OK", for
                // example "OK" or "OK:1". Checking the length first keeps substring from failing
                // on shorter replies, and any other text is shown to the user.
                String flag = (String) result.getItems().get(0);
                if (flag.length() >= 2 && "OK".equals(flag.substring(0, 2))) {
                    Toast.makeText(this, "删除成功！", Toast.LENGTH_LONG).show();
                    // deletePosition was set when the user confirmed, so it is the row the request
                    // was sent for. The server total drops by one with it.
                    customerList.remove(deletePosition);
                    myAdapt.notifyDataSetChanged();

                    // The pre-decrement lowers the total before it is displayed, so 25 becomes 24
                    // on screen and in dataSize.
                    mTotleTv.setText("总数:"+ (--dataSize));
                    emptyText.setVisibility(View.GONE);
                } else {
                    MessageUtil.show(CustomerSearchResultActivity.this, flag);
                }
                mProgress.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Shows the server's message, or a generic failure text when there is none, and hides the
     * progress bar for every request code.
     */
    @Override
    public void onCallbackFromThreadWithFail(int requestCode, Map<String, String> request, ResponseError error) {
        ToastUtil.show(this, error != null && StringUtil.isNotEmpty(error.getMessage()) ? error.getMessage() : "操作失败");
        mProgress.setVisibility(View.GONE);
        // A failed page request ends the refresh, load-more or the page fetch of an import.
        if (requestCode == 67) {
            isRefresh = false;
            needSynchContacts = false;
            onLoad();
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

    /**
     * Creates daemon threads, so the keyboard scheduler's thread does not on its own keep the VM
     * running.
     */
    public static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        }
    }
}
