/*
 * Shows one customer record, taken from the application's selected item, as labelled rows, and
 * offers call, SMS, copy, edit, delete and extend actions on it. onCreate binds the views, hooks a
 * scroll listener that toggles a top bar, then calls initView, which wires the buttons and, when a
 * customer exists, fills the header and calls initCustomerInfo for the rows. Delete and extend go
 * out through RequestSender with this activity as the callback, and the replies come back to the
 * two onCallback methods keyed by the same request codes. Edits return through onActivityResult
 * and change only the displayed text, not the customer object.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.MyScrollView;

import java.util.Map;

import unnamed.ContactInfo;
import unnamed.ImageLoader2;
import unnamed.ListResult;
import unnamed.PhoneActions;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.ToastUtil;

/**
 * Implements ResponseCallback so that RequestSender replies for the request codes sent below land
 * in onCallbackFromThread or onCallbackFromThreadWithFail.
 */
public class CustomerInfoActivity extends BaseActivity implements ResponseCallback {

    private final String TAG = CustomerInfoActivity.class.getSimpleName();
    private TextView nameText;
    private TextView phoneText;
    private ImageButton backBtn;
    private Button editBtn;
    private Button callPhone, callSms;
    private TextView deleteBtn;
    /**
     * delay is the extend row, made visible only for customers whose getDueExpire is true;
     * mCustomer is the top bar the scroll listener shows or hides; mHide's height is the scroll
     * threshold for that.
     */
    private RelativeLayout delay,mCustomer,mHide;
    private TextView name;
    /**
     * Read once in onCreate from AgentApplication; every click handler reads this field when it
     * fires, so they all act on this same record.
     */
    private ContactInfo customer;
    private ImageView photo;
    private TextView remarkText;
    private TextView coachText;
    private TextView traingroundText;
    private AgentApplication agentApplication;
    private MyScrollView myScrollView;

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Called only from initView after its null check, so customer is dereferenced directly here.
     * Each row pairs a tag view set to a fixed label with a value view; a null value writes "" so
     * the layout's placeholder text is replaced either way. phoneText, coachText, remarkText and
     * traingroundText are kept in fields because onActivityResult rewrites them.
     */
    private void initCustomerInfo() {
        TextView nameTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_name);
        nameText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_name);
        nameTag.setText("姓名");

        // Uses isNotEmpty rather than a null check, so an empty name also ends up as "".
        if (StringUtil.isNotEmpty(customer.getName())) {
            nameText.setText(customer.getName());
        } else {
            nameText.setText("");
        }

        TextView phoneTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_phone);
        phoneText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_phone);
        phoneTag.setText("电话");
        // The phone is wrapped in <u> tags and coloured so it reads as a link; a null phone yields
        // an empty underlined span. Html.fromHtml parses the number as HTML.
        phoneText.setText(Html.fromHtml("<u>" + (customer.getPhone() != null ? customer.getPhone() : "") + "</u>"));
        phoneText.setTextColor(Color.parseColor("#0674D6"));
        phoneText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dials customer.getPhone(), which onActivityResult does not change, so after an
                // edit the tap uses the record's phone rather than the edited text.
                PhoneActions.call(CustomerInfoActivity.this, customer.getPhone());
            }
        });
        phoneText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener above does not
                // also fire and start a call.
                onClickCopyToClipboard(v);
                return true;
            }
        });

        TextView coachTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_coach);
        coachText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_coach);
        coachTag.setText("推荐教练");
        if (customer.getCoach() != null) {
            coachText.setText(customer.getCoach().getName());
        } else {
            coachText.setText("");
        }

        TextView cartypeTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_cartype);
        TextView cartypeText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_cartype);
        TextView applytypeTag = (TextView) findViewById(R.id.fragment_customer_bao_bei_info_tag_apply_type);
        TextView applytypeText = (TextView) findViewById(R.id.fragment_customer_bao_bei_info_text_apply_type);
        cartypeTag.setText("申请车型");
        if (customer.getCarType() != null) {
            cartypeText.setText(customer.getCarType().getDesc());
        } else {
            cartypeText.setText("");
        }
        applytypeTag.setText("业务种类");
        // Apply type lives under the student object, so both the student and its apply type are
        // checked before reading the description.
        if (customer.getStudent() != null && customer.getStudent().getApplyType() != null) {
            applytypeText.setText(customer.getStudent().getApplyType().getDesc());
        } else {
            applytypeText.setText("");
        }

        TextView traingroundTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_trainground);
        traingroundText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_trainground);
        traingroundTag.setText("训练场地");
        if (customer.getTrainGround() != null) {
            traingroundText.setText(customer.getTrainGround().getName());
        } else {
            traingroundText.setText("");
        }

        TextView traintypeTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_traintype);
        TextView traintypeText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_traintype);
        traintypeTag.setText("培训类型");
        if (customer.getTrainType() != null) {
            traintypeText.setText(customer.getTrainType().getDesc());
        } else {
            traintypeText.setText("");
        }

        TextView remarkTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_remark);
        remarkText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_remark);
        remarkTag.setText("备注");
        if (customer.getRemark() != null) {
            remarkText.setText(customer.getRemark());
        } else {
            remarkText.setText("");
        }

        TextView agentFeeModeTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_agentFeeMode);
        TextView agentFeeModeText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_agentFeeMode);
        agentFeeModeTag.setText("代理费结算方式");
        if (customer.getAgentFeeProcessMode() != null) {
            agentFeeModeText.setText(customer.getAgentFeeProcessMode().getName());
        } else {
            agentFeeModeText.setText("");
        }

        TextView agentFeeSettleTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_AgentFeeSettle);
        TextView agentFeeSettle = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_AgentFeeSettle);
        agentFeeSettleTag.setText("代理费是否结算");
        if (customer.getAgentFeeSettle() != null) {
            agentFeeSettle.setText(customer.getAgentFeeSettle().getDesc());
        } else {
            agentFeeSettle.setText("");
        }

        TextView sourceTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_source);
        TextView sourceText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_source);
        sourceTag.setText("来源方式");
        if (customer.getSource() != null) {
            sourceText.setText(customer.getSource().getDesc());
        } else {
            sourceText.setText("");
        }
        TextView statusTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_status);
        TextView statusText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_status);
        statusTag.setText("客户状态");
        if (customer.getStatus() != null) {
            statusText.setText(customer.getStatus().getDesc());
        } else {
            statusText.setText("");
        }

        TextView channelTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_channel);
        TextView channelText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_channel);
        channelTag.setText("报名渠道");
        // Channel is nested under student too; either level being null leaves the row empty.
        if (customer.getStudent() != null && customer.getStudent().getChannel() != null) {
            channelText.setText(customer.getStudent().getChannel().getName());
        } else {
            channelText.setText("");
        }

        TextView existMultipleRecordTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_ExistMultipleRecord);
        TextView existMultipleRecordText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_ExistMultipleRecord);
        existMultipleRecordTag.setText("多人报备");
        if (customer.getExistMultipleRecord() != null) {
            existMultipleRecordText.setText(customer.getExistMultipleRecord().getDesc());
        } else {
            existMultipleRecordText.setText("");
        }
        TextView ownerTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_owner);
        TextView ownerText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_owner);
        ownerTag.setText("拥有者");
        if (customer.getOwner() != null) {
            ownerText.setText(customer.getOwner());
        } else {
            ownerText.setText("");
        }
        TextView comeFromTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_comeFrom);
        TextView comeFromText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_comeFrom);
        comeFromTag.setText("学员来自");
        // Same two-level check as channel, reading the name of the comeFrom object.
        if (customer.getStudent() != null && customer.getStudent().getComeFrom() != null) {
            comeFromText.setText(customer.getStudent().getComeFrom().getName());
        } else {
            comeFromText.setText("");
        }
        TextView createTimeTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_CreateTime);
        TextView createTimeText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_CreateTime);
        createTimeTag.setText("首次联系时间");
        if (customer.getCreateTime() != null) {
            createTimeText.setText(customer.getCreateTime());
        } else {
            createTimeText.setText("");
        }
        TextView nextTimeTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_nextTime);
        TextView nextTimeText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_nextTime);
        nextTimeTag.setText("下次跟进时间");
        if (customer.getNextTime() != null) {
            nextTimeText.setText(customer.getNextTime());
        } else {
            nextTimeText.setText("");
        }

        TextView regDateTag = (TextView) findViewById(R.id.fragment_customer_baobei_info_tag_regDate);
        TextView regDateText = (TextView) findViewById(R.id.fragment_customer_baobei_info_text_regDate);
        regDateTag.setText("报名时间");
        if (customer.getRegDate() != null) {
            regDateText.setText(customer.getRegDate());
        } else {
            regDateText.setText("");
        }
    }

    private void initView() {
        // The extend row keeps its layout visibility unless the customer is present and due to
        // expire; only then does it become visible and clickable.
        if (customer != null && customer.getDueExpire()) {
            delay.setVisibility(View.VISIBLE);
            delay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends request code 68 with the whole customer; the success reply is handled
                    // by case 68 in onCallbackFromThread.
                    RequestSender.send(CustomerInfoActivity.this, CustomerInfoActivity.this, 68, true, customer);
                }
            });
        }

        // Call and SMS buttons use the same customer phone as the phone row's tap.
        callPhone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhoneActions.call(CustomerInfoActivity.this, customer.getPhone());
            }
        });
        callSms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PhoneActions.sendSms(CustomerInfoActivity.this, customer.getPhone());
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request code 1 here is matched by case 1 in onActivityResult; the only extra passed is
        // the editor's title string.
        editBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CustomerInfoActivity.this, CustomerEditActivity.class);
                Bundle data = new Bundle();
                data.putString("top", "编辑学员资料");
                intent.putExtras(data);
                startActivityForResult(intent, 1);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CustomerInfoActivity.this);
                // The negative button's handler is empty; the dialog dismisses itself, so
                // cancelling sends nothing.
                builder.setTitle("删除").setMessage("确定删除该客户资料？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request (code 1041) is sent only after the positive button
                        // confirms; the success path closes this screen.
                        RequestSender.send(CustomerInfoActivity.this, CustomerInfoActivity.this, 1041, true, customer);
                    }
                });

                builder.show();
            }
        });

        // Header text is the name followed by the create time in parentheses, e.g. name "Wang" and
        // time "T" give "Wang(T)"; with no name the header keeps its layout text.
        if (customer != null) {
            if (StringUtil.isNotEmpty(customer.getName())) {
                if (StringUtil.isNotEmpty(customer.getCreateTime())) {
                    name.setText(customer.getName() + "(" + customer.getCreateTime() + ")");
                } else {
                    name.setText(customer.getName());
                }
            }
            if (customer.getStudent() != null && StringUtil.isNotEmpty(customer.getStudent().getPhoto())) {
                // The student's photo path is relative and is appended to the server address, e.g.
                // address + "/p/a.jpg".
                String url = AppContext.getServerAddress() + customer.getStudent().getPhoto();
                ImageLoader2.with(this).load(url).into(photo);
            }
            photo.setImageResource(R.drawable.chat_photo);
            // Rows are filled only inside the null check, so a missing customer leaves the header
            // and all rows as laid out.
            initCustomerInfo();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode 1 with resultCode 1 is handled; any other combination leaves the screen
        // unchanged.
        switch (requestCode) {
            case 1:

                switch (resultCode) {
                    case 1:
                        String editName = data.getStringExtra("name");
                        String editPhone = data.getStringExtra("phone");
                        String editRemark = data.getStringExtra("remark");
                        String editCoach = data.getStringExtra("coach");
                        String editTrainGround = data.getStringExtra("trainGround");
                        // The header gets the bare edited name, so the create-time suffix set in
                        // initView is dropped after an edit.
                        name.setText(editName);
                        // The edited phone is underlined the same way as in initCustomerInfo, but
                        // no null fallback is applied here.
                        phoneText.setText(Html.fromHtml("<u>" + editPhone + "</u>"));
                        remarkText.setText(editRemark);
                        coachText.setText(editCoach);
                        traingroundText.setText(editTrainGround);
                        break;
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_customer_info);
        agentApplication = (AgentApplication) getApplication();
        // customer must be set before initView runs, since initView and its handlers read it.
        customer = agentApplication.getSelectedItem();
        name = (TextView) findViewById(R.id.fragment_customer_baobei_info_nametext);
        photo = (ImageView) findViewById(R.id.fragment_customer_baobei_info_photoimg);
        backBtn = (ImageButton) findViewById(R.id.fragment_customer_baobei_info_backbtn);
        editBtn = (Button) findViewById(R.id.fragment_customer_baobei_info_editbtn);
        deleteBtn = (TextView) findViewById(R.id.fragment_customer_baobei_info_deleteBtn);
        delay = (RelativeLayout) findViewById(R.id.fragment_customer_baobei_yanqi_img);
        callPhone = (Button) findViewById(R.id.fragment_customer_baobei_info_callbtn);
        callSms = (Button) findViewById(R.id.fragment_customer_baobei_info_smsbtn);
        mCustomer = (RelativeLayout) findViewById(R.id.customer_barr);
        myScrollView = (MyScrollView) findViewById(R.id.customer_scrollview);
        mHide = (RelativeLayout) findViewById(R.id.customer_hide);
        // The listener compares the scroll offset y against mHide's current height on each scroll
        // event, e.g. height 300 and y 301 shows the bar, y 300 hides it.
        myScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // show the top bar once the header has scrolled out of view
                if(y > mHide.getHeight()){
                    mCustomer.setVisibility(View.VISIBLE);
                }else{
                    mCustomer.setVisibility(View.GONE);
                }

            }
        });
        // initView runs last because it needs every view bound above and the customer loaded.
        initView();

    }

    @Override
    public void onCallbackFromThread(int commitType, Map<String, String> dataMap, ListResult data) {
        switch (commitType) {
            case 1041:
                // Result code 1 lets the starting screen detect a deletion; the intent carries no
                // extras, only the component set from CustomerListFragment.class.
                setResult(1, new Intent(CustomerInfoActivity.this, CustomerListFragment.class));
                finish();
                ToastUtil.show(CustomerInfoActivity.this, "删除成功");
                break;
            case 68:
                // Shows the first returned item's string minus its first three characters, e.g.
                // "abc2030" becomes "2030"; this needs at least one item and a string of length
                // three or more, or the call throws.
                ToastUtil.show(CustomerInfoActivity.this, "延期成功，到期时间：" + data.getItems().get(0).toString().substring(3));
                break;
        }

    }

    @Override
    public void onCallbackFromThreadWithFail(int commitType, Map<String, String> dataMap, ResponseError error) {
        // Failures for both request codes share this path; a null error produces no feedback at
        // all.
        if (error != null) {
            error.makeToast(this);
        }
    }

    /**
     * 客户信息 复制粘贴
     */
    public void onClickCopyToClipboard(View pView) {
        // Views that are not TextViews are ignored. For the phone row getText returns the parsed
        // span, so toString yields the plain number without the underline tags, and the toast
        // shows it in brackets.
        if (pView instanceof TextView) {
            TextView v = (TextView) pView;
            String text = v.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            ToastUtil.show(this, "【" + text + "】已复制到剪切板");
        }
    }
}
