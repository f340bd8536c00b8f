/*
 * Composes one SMS text and sends it to a list of phone numbers. Recipients come from the
 * launching Intent, either as a comma-separated "StudentPhone" string with double quotes stripped
 * or as a "phoneList" string array. They fill the address field, and each later edit of that field
 * re-splits it into phoneList and refreshes the count label. Both send buttons check the fields,
 * then either pass the raw address text to PhoneActions.sendSmsDirectly when the
 * "enableSmsManager" preference is on, or hand phoneList to sendMessages, which batches it.
 * SmsReceiver instances, registered in onResume and removed in onPause, report "SMS_SENT" and
 * "SMS_DELIVERED" results and close the screen on success.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LogUtil;
import unnamed.PhoneActions;
import unnamed.PreferenceHelper;
import unnamed.StringUtil;
import unnamed.ToastUtil;

public class SmsGroupSendActivity extends BaseActivity{
    public final String logTag = SmsGroupSendActivity.class.getSimpleName();
    public TextView countText;
    public EditText addressEdit, contentEdit;
    /**
     * Replaced wholesale rather than mutated: onCreate and the address watcher assign new lists,
     * and the ones from Arrays.asList are fixed-size views over the split array, so only reads and
     * reassignment work on them afterwards.
     */
    public List<String> phoneList = new ArrayList<String>();
    /**
     * Built only in the array-extra branch of onCreate, where each number is followed by a comma,
     * so ["a","b"] becomes "a,b,".
     */
    public String phoneBuffer = "";
    public String phoneText;
    public BroadcastReceiver sentReceiver;
    public BroadcastReceiver deliveredReceiver;

    /**
     * Given to PhoneActions.sendSmsDirectly; it shows the "msg" string from the message's data
     * bundle, short when what is 1 and long otherwise, and drops the message once the activity is
     * finishing so no toast appears for a closed screen.
     */
    public Handler messageHandler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                if(isFinishing()) return;
                Bundle data = msg.getData();
                if(msg.what != 1){
                    Toast.makeText(SmsGroupSendActivity.this,data.getString("msg"), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(SmsGroupSendActivity.this,data.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                LogUtil.error(logTag, e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_group_send);

        phoneText = getIntent().getStringExtra("StudentPhone");
        // Quote stripping lets a quoted list such as "\"a\",\"b\"" split into the two entries a
        // and b.
        if(StringUtil.isNotEmpty(phoneText)){
            phoneText = phoneText.replace("\"", "");
            phoneList.clear();
            phoneList = Arrays.asList(phoneText.split(","));
        }else{
            phoneList.clear();
            // Each number gets a trailing comma, and String.split later drops the trailing empty
            // piece, so "a,b," still splits into two numbers.
            phoneList = getIntent().getStringArrayListExtra("phoneList");
            for(String phoneNum : phoneList){
                phoneBuffer = phoneBuffer + phoneNum + ",";
            }
            phoneText = phoneBuffer;
        }

        // 获取控件
        countText = (TextView) this.findViewById(R.id.sms_group_send_count_text);
        addressEdit = (EditText) this.findViewById(R.id.sms_group_send_address_edit);
        contentEdit = (EditText) this.findViewById(R.id.sms_group_send_content_edit);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        // Every branch here shows phoneList.size() in the form 共N人, for example 共2人 for the two
        // numbers a and b.
        if(StringUtil.isNotEmpty(phoneText)){
            if(phoneText.length() == 0){
                countText.setText("共0人");
            }else{
                countText.setText("共" + phoneList.size() + "人");
            }
        }else{
            countText.setText("共" + phoneList.size() + "人");
        }
        // The text is set before the watcher is attached, so this initial fill does not re-split;
        // phoneList keeps the intent's list until the user edits the field.
        addressEdit.setText(phoneText);
        addressEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // Recomputes on every edit; an empty field splits into one empty string (size 1), so
            // the length check is what makes the label read 共0人 instead of 共1人.
            public void afterTextChanged(Editable s) {
                phoneText = addressEdit.getText().toString().trim();
                phoneList = Arrays.asList(phoneText.split(","));
                if(phoneText.length() == 0){
                    countText.setText("共0人");
                }else{
                    countText.setText("共" + phoneList.size() + "人");
                }
            }
        });
        ImageView backButton = (ImageView) this.findViewById(R.id.sms_group_send_backbtn);
        ImageView sendButton = (ImageView) this.findViewById(R.id.sms_group_send_send_btn);
        Button tvSendButton = (Button) this.findViewById(R.id.sms_group_send_send);

        // 绑定操作-返回
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation only when message text exists; an empty body closes at
                // once.
                if (StringUtil.isNotEmpty(contentEdit.getText().toString())) {
                    new AlertDialog.Builder(SmsGroupSendActivity.this).setTitle("提示")
                            .setMessage("是否放弃当前正在编辑的短信?")
                            .setNegativeButton("否", null)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
                } else {
                    finish();
                }
            }
        });
        // 绑定操作-点击按钮发送短信
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(addressEdit.getText().toString().trim())){
                    ToastUtil.show(SmsGroupSendActivity.this, "请指定短信接收人手机号码");
                    return;
                }
                if(StringUtil.isEmpty(contentEdit.getText().toString().trim())){
                    ToastUtil.show(SmsGroupSendActivity.this, "请输入短信内容");
                    return;
                }
                String content = contentEdit.getText().toString();
                if(PreferenceHelper.getPreferences(SmsGroupSendActivity.this).getBoolean("enableSmsManager", false)){
                    String address = addressEdit.getText().toString().trim();
                    PhoneActions.sendSmsDirectly(SmsGroupSendActivity.this, messageHandler, address, content);
                }else{
                    // Above 100 recipients the user must confirm a warning first; cancelling does
                    // nothing and keeps the screen open.
                    if(phoneList.size() > 100){
                        new AlertDialog.Builder(SmsGroupSendActivity.this).setTitle("友情提示：")
                                .setMessage("由于通讯运营商及您的手机系统限制，一次性群发超过100条的短信将可能导致您的【短信发送】功能被限制使用，继续发送短信请点击【确定】按钮。")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reads the phoneList field when the dialog button is
                                        // pressed, not when the warning opened, though the dialog
                                        // normally blocks edits in between.
                                        sendMessages(phoneList, content);
                                    }
                                }).show();
                        return;
                    }
                    sendMessages(phoneList, content);
                }
            }
        });
        // Same validation and dispatch as the image send button, so changes to one must be
        // mirrored in the other.
        tvSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtil.isEmpty(addressEdit.getText().toString().trim())){
                    ToastUtil.show(SmsGroupSendActivity.this, "请指定短信接收人手机号码");
                    return;
                }
                if(StringUtil.isEmpty(contentEdit.getText().toString().trim())){
                    ToastUtil.show(SmsGroupSendActivity.this, "请输入短信内容");
                    return;
                }
                String content = contentEdit.getText().toString();
                if(PreferenceHelper.getPreferences(SmsGroupSendActivity.this).getBoolean("enableSmsManager", false)){
                    String address = addressEdit.getText().toString().trim();
                    PhoneActions.sendSmsDirectly(SmsGroupSendActivity.this, messageHandler, address, content);
                }else {
                    if(phoneList.size() > 100){
                        new AlertDialog.Builder(SmsGroupSendActivity.this).setTitle("友情提示：")
                                .setMessage("由于通讯运营商及您的手机系统限制，一次性群发超过100条的短信将可能导致您的【短信发送】功能被限制使用，继续发送短信请点击【确定】按钮。")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                                })
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendMessages(phoneList, content);
                                    }
                                }).show();
                        return;
                    }
                    sendMessages(phoneList, content);
                }
            }
        });
        TextView tvAddButton = (TextView) this.findViewById(R.id.sms_group_send_add_template);// 添加/选择
        tvAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmsGroupSendActivity.this, SmsTemplateActivity.class);
                // Request code 14 is matched in onActivityResult against the result code 14 that
                // SmsTemplateActivity sets when a template is tapped.
                startActivityForResult(intent, 14);
            }
        });
    }

    /**
     * Joins numbers with a trailing comma per entry and sends in chunks of 100: 250 numbers give
     * three sendSms calls of 100, 100 and 50 numbers, while 100 or fewer give one call. The screen
     * closes once every batch has been handed to PhoneActions.sendSms; an exception skips finish()
     * and is only logged.
     */
    public final void sendMessages(List<String> phoneList, String content) {
        try {
            StringBuffer buffer = new StringBuffer("");
            if(phoneList.size() > 100){
                int count = 0;
                for(int i = 0; i < phoneList.size(); i++) {
                    buffer.append(phoneList.get(i));
                    buffer.append(",");
                    count++;
                    if (count == 100) {
                        PhoneActions.sendSms(SmsGroupSendActivity.this, buffer.toString(), content);
                        buffer.setLength(0);
                        count = 0;
                    }
                }
                // Sends the leftover partial chunk; when the size is an exact multiple of 100,
                // count is 0 here and nothing extra goes out.
                if(count > 0)
                    PhoneActions.sendSms(SmsGroupSendActivity.this, buffer.toString(), content);
            }else {
                for(int i = 0; i < phoneList.size(); i++) {
                    buffer.append(phoneList.get(i));
                    buffer.append(",");
                }
                PhoneActions.sendSms(SmsGroupSendActivity.this, buffer.toString(), content);
            }
            finish();
        } catch (Exception e) {
            LogUtil.error(logTag, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 14; a cancelled picker returns a different result code, so data is
        // only read after a real selection.
        if(requestCode == 14 && resultCode == 14){
            String text = data.getStringExtra("messageTemplate");
            contentEdit.setText(text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume; each resume creates fresh receivers, so the two
        // methods must stay paired or a receiver is leaked or unregistered twice.
        unregisterReceiver(sentReceiver);
        unregisterReceiver(deliveredReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //创建BroadcastReceiver
        sentReceiver = new SmsReceiver();
        //创建IntentFilter发送短信广播过滤器
        IntentFilter sendFilter = new IntentFilter("SMS_SENT");
        //注册发送短信成功过广播
        registerReceiver(sentReceiver,sendFilter);

        //创建BroadcastReceiver
        deliveredReceiver = new SmsReceiver();
        //创建IntentFilter对方接受到短信广播过滤器
        IntentFilter deliveredFilter = new IntentFilter("SMS_DELIVERED");
        //注册对方接收到短信广播
        registerReceiver(deliveredReceiver,deliveredFilter);
    }

    /**
     * One class serves both broadcasts: each instance is registered for a single action and
     * branches on it. A success result shows a toast and closes the screen, the four listed
     * SmsManager errors show a message, and any other result code is ignored.
     */
    public class SmsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The result code is the one reported for the broadcast, which is how success and each
            // failure kind are told apart.
            int resultCode = getResultCode();
            if(action.equals("SMS_SENT")){
                switch(resultCode){
                    case Activity.RESULT_OK:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送成功", Toast.LENGTH_SHORT);
                        finish();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送失败，发生一般性错误", Toast.LENGTH_SHORT);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送失败，请检查手机网络服务是否正常", Toast.LENGTH_SHORT);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送失败，PDU参数错", Toast.LENGTH_SHORT);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        ToastUtil.show(SmsGroupSendActivity.this, "当前短信发送服务不可用，请到软件设置里关闭【短信直达】", Toast.LENGTH_SHORT);
                        break;
                }
            }else if(action.equals("SMS_DELIVERED")){
                switch(resultCode){
                    case Activity.RESULT_OK:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信已经到达", Toast.LENGTH_SHORT);
                        finish();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送失败，发生一般性错误", Toast.LENGTH_SHORT);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送失败，请检查手机网络服务是否正常", Toast.LENGTH_SHORT);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        ToastUtil.show(SmsGroupSendActivity.this, "短信发送失败，PDU参数错", Toast.LENGTH_SHORT);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        ToastUtil.show(SmsGroupSendActivity.this, "当前短信发送服务不可用，请到软件设置里关闭【短信直达】", Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    }
}
