/*
 * Shows queued push messages one at a time in a dialog-style screen and lets the user reply to
 * each or pick one of its offered options. onCreate takes the head of the shared static
 * messageList, builds the views and calls showMsg, which chooses a layout by message type. The
 * next/close button, a successful reply and the URL listener all move on through nextMessage,
 * which pulls the next head until the queue is empty and the screen closes. sendReply builds the
 * reply and sends it with request type 4131; the callbacks then save it locally, clear the
 * isSending flag that blocks double sends, and advance. actionType and actionDesc carry the option
 * chosen in a notification from the choice handlers to sendReply.
 */
package com.fendarix.wyapps.agent.push;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.BaseActivity;
import com.dravofen.message.domain.Message;
import com.dravofen.message.domain.MessageActionType;
import com.dravofen.message.domain.MessageContentType;
import com.dravofen.message.domain.MessageFlag;
import com.dravofen.message.domain.MessageTargetRange;
import com.dravofen.message.domain.MessageType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.domain.MessageSender;
import com.fendarix.wyapps.agent.widget.WebViewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.ReplyMessage;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.PreferenceHelper;
import unnamed.ResponseError;
import unnamed.LogUtil;
import unnamed.ContactsManager;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;
import unnamed.SchoolRepository;

public class ShowMessageActivity extends BaseActivity implements ResponseCallback {

    private static final String TAG = ShowMessageActivity.class.getSimpleName();

    /**
     * Queue of messages still to show; each shown message is removed from the head, and onDestroy
     * empties it, so unseen entries are dropped when the screen goes away.
     */
    public static List<Message> messageList = new ArrayList<>();
    /**
     * Set to the queue size in onCreate and reset to 0 on each closing path: the cancel icon, the
     * back key, an empty queue in nextMessage and an empty queue in onCreate.
     */
    public static int totalNum; // 共新消息数
    /**
     * Incremented once per showMsg call and reset only in onCreate, so with totalNum 3 the counter
     * reads 1/3, 2/3, 3/3.
     */
    private int thisNum; // 第几条消息（从1开始计）
    /**
     * The message on screen; sendReply, the success callback and the URL listeners all read from
     * it.
     */
    private Message message;
    /**
     * Built by sendReply and kept so the success callback can store the same reply in
     * ContactsManager after the server accepts it.
     */
    private Message replyMsg;
    /**
     * Set by the send and confirm listeners before a request and cleared by either callback for
     * request type 4131, so taps while a send is pending are ignored.
     */
    private boolean isSending = false;
    /**
     * Created at the end of onCreate; NextMessageListener posts its delayed switch through it.
     */
    private Handler handler;

    private TextView timeView;
    private TextView msgAlertTitle;
    private EditText editText;
    private TextView contentView;
    private RelativeLayout jumpLayout;
    private TextView jumpText;
    private ProgressBar progressBar;
    private LinearLayout editTitle;
    private TextView editTitleText;
    private TextView numLimit;
    private TextView pushNumText;

    private LinearLayout replyBody;
    private LinearLayout replyContent1;
    private LinearLayout replyContent2;
    private LinearLayout replyContent3;

    private LinearLayout replyTitle;
    /**
     * replyBtn, images and texts are rebuilt for each notification and indexed in parallel with
     * actions, so the index stored as a view tag finds the matching icon and action text.
     */
    private LinearLayout[] replyBtn;
    private ImageView[] images;
    private TextView[] texts;
    private String[] actions;

    /**
     * The chosen option for the current message; showMsg clears both, the choice handlers in
     * showNotifyMessage set them, and sendReply puts actionDesc in brackets before the typed text
     * and sends actionType with the reply.
     */
    private String actionType;
    private String actionDesc;
    public String[] msgAction;
    private Button replyButton;
    private Button cancelButton;
    /**
     * Filled by showMessage from the message's action list and read there only to decide whether
     * an openURL action changes the reply button's listener.
     */
    private List<String> actionTypeList = new ArrayList<>();
    private List<String> actionDescList = new ArrayList<>();

    /**
     * 单击时间
     */
    private long firstTime;
    
    /**
     * Looks up the views, attaches the touch, text and click handlers and sizes the buttons;
     * showMsg calls it itself if cancelButton is still null, since the other methods use these
     * fields directly.
     */
    private void initView() {
        contentView = (TextView) findViewById(R.id.push_message);
        jumpLayout = (RelativeLayout) findViewById(R.id.jump_layout);
        jumpText = (TextView) findViewById(R.id.jump_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Tap and hold handling for the full-text overlay: a press released under 1000 ms hides
        // it, a longer one copies its text, and any move in between cancels both. Example: down at
        // t and up at t+400 hides the overlay; down at t and up at t+1500 with no move copies
        // jumpText.
        jumpLayout.setOnTouchListener(new View.OnTouchListener() {
            
            public long downTime;
            public long upTime;
            public boolean isPressed=false;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
             switch (event.getAction()) {
                 case MotionEvent.ACTION_DOWN:
                     downTime=System.currentTimeMillis();
                     isPressed=true;
                     break;
                 case MotionEvent.ACTION_UP:                     

                     upTime = System.currentTimeMillis();

                     if(isPressed && ((upTime - downTime) < 1000)) {
                         // 单击销毁这个布局
                         jumpLayout.setVisibility(View.GONE);
                     } else if(isPressed) {
                         // 长按复制到剪切板
                         onClickCopyToClipboard(jumpText);
                     }
                     break;


                 case MotionEvent.ACTION_MOVE:
                     isPressed=false;
                     break;

             }
             // Returning true consumes every event, so the DOWN, MOVE and UP of one gesture all
             // reach this listener.
             return true;
            }
           });
        editText = (EditText) findViewById(R.id.push_edit);
        editText.addTextChangedListener(new TextWatcher(){
            // Holds the sequence passed to beforeTextChanged; afterTextChanged reads its length
            // for the counter label.
            private CharSequence text;
            @Override
            public void afterTextChanged(Editable arg0) {
                // At 200 characters or fewer the label shows the count, e.g. 35/200; past that a
                // toast appears and the label keeps its previous value, and the watcher itself
                // does not shorten the text.
                if(text.length() <= 200){
                    numLimit.setText(text.length() + "/200");
                }else{
                    // 输入字数超出了限制
                    Toast.makeText(ShowMessageActivity.this, "输入字数超出了限制！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
              this.text = arg0;
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }            
        });
        // A long press copies the whole sender:content line; returning false leaves the event
        // unconsumed.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v){
                onClickCopyToClipboard(v);
                return false;
            }
        });
        // Double-tap detection: the first tap stores its time, and a second tap within 500 ms
        // opens the overlay with the full sender:content text. Example: taps at t and t+300 open
        // it; taps at t and t+800 make t+800 the new first tap. After a successful double tap
        // firstTime is not moved, so further taps within 500 ms of it also open the overlay.
        contentView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            if (firstTime == 0) {
              firstTime = System.currentTimeMillis();
              
            } else {
              long secondClick = System.currentTimeMillis();
              if (secondClick - firstTime <= 500) {
                // 双击显示一个半透明布局，使用 jumpLayout 和 jumpText 控件
                jumpLayout.setVisibility(View.VISIBLE);
                jumpText.setText(message.getSenderName() + ":" + message.getContent());
              } else {
                firstTime = secondClick;
              }
            }
          }
        });
        editTitle = (LinearLayout) findViewById(R.id.push_edit_title);
        editTitleText = (TextView) findViewById(R.id.push_edit_text);
        numLimit = (TextView) findViewById(R.id.push_numLimit);
        
        pushNumText = (TextView) findViewById(R.id.push_num);
        
        timeView = (TextView) findViewById(R.id.push_time);
        replyBody = (LinearLayout) findViewById(R.id.push_reply_content);
        replyContent1 = (LinearLayout) findViewById(R.id.push_reply_content01);
        replyContent2 = (LinearLayout) findViewById(R.id.push_reply_content02);
        replyContent3 = (LinearLayout) findViewById(R.id.push_reply_content03);
        replyTitle = (LinearLayout) findViewById(R.id.push_reply_title);

        replyButton = (Button) findViewById(R.id.push_btn1);
        cancelButton = (Button) findViewById(R.id.push_btn2);
        // 设置监控事件。下一条，关闭
        cancelButton.setOnClickListener(new NextMessageListener());
        msgAlertTitle = (TextView) findViewById(R.id.push_title);
        msgAlertTitle.setText("【消息通知】");

        ImageView cancel = (ImageView) findViewById(R.id.cancel);
        // Closing from the icon resets totalNum as well; messageList itself is cleared in
        // onDestroy.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                totalNum = 0;
                finish();
            }
        });

        // Sizes are given in dp and turned into pixels with the display density; at density 2.0
        // each button becomes 240 by 80 px with 6 px margins. Both buttons share one LayoutParams
        // object.
        float density = getResources().getDisplayMetrics().density;
        
        int width = (int) (120 * density);
        int height = (int) (40 * density);
        int margin = (int) (3 * density);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(margin, margin, margin, margin);
        replyButton.setLayoutParams(layoutParams);
        cancelButton.setLayoutParams(layoutParams);
        
        width = LinearLayout.LayoutParams.MATCH_PARENT;

        height = (int) (40*density);
        
        // The button row fills the width, is 40 dp tall and gets a 20 dp left margin with 10 dp on
        // the other sides.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width, height);
        LinearLayout push_btn_body = (LinearLayout) this.findViewById(R.id.push_btn_body);
        int pulldp = (int) (10 * density);
        layoutParams2.setMargins((int)(20*density), pulldp, pulldp, pulldp);
        push_btn_body.setLayoutParams(layoutParams2);
        
    }

    /**
     * 下一条消息
     */
    private void nextMessage(boolean isFinish) {
        // Takes and removes the head under a lock on the list, clears the reply box so typed text
        // does not carry over, and shows the new head. With an empty queue it closes only if
        // isFinish is true; every caller here passes true.
        if (!messageList.isEmpty()) {
            synchronized (messageList) {
                message = messageList.get(0);
                messageList.remove(0);
                editText.setText("");
                showMsg(message);
            }
        } else if (isFinish) {
            totalNum = 0;
            finish();
        }
    }

    /**
     * 跳转到URL的链接
     *
     * @param url
     */
    private void openURL(String url) {
        // WebViewActivity receives the link under the extra key "url" and is started on top of
        // this screen.
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);

    }

    /**
     * 发送回复消息
     */
    private void sendReply() {
        // The reply reverses the roles of the shown message: its target becomes the sender and its
        // sender the target, and sourceId links the reply to the original message id.
        replyMsg = new Message();
        replyMsg.setSenderId(message.getTarget());
        replyMsg.setSenderName(message.getOperator());
        replyMsg.setFlag(MessageFlag.REPLY);
        replyMsg.setMsgType(MessageType.SNS);
        replyMsg.setContentType(MessageContentType.TXT);
        replyMsg.setRange(MessageTargetRange.SINGLE);
        replyMsg.setTarget(message.getSenderId());
        replyMsg.setCompanyId(message.getCompanyId());
        Date date = new Date(System.currentTimeMillis());
        replyMsg.setSendTime(date);// 设置成现在的时间
        replyMsg.setSourceId(message.getId());
        // With a chosen option the content becomes the option text in 【】 followed by the typed
        // text, e.g. 【Agree】ok; without one it is the typed text alone. The request body below is
        // built by the same rule.
        if (StringUtil.isNotEmpty(actionDesc)) {
            replyMsg.setContent("【" + actionDesc + "】" + editText.getText().toString());
        } else {
            replyMsg.setContent(editText.getText().toString());
        }
        // The preference stored under the company id holds comma-separated user data whose second
        // field is sent as KEY; e.g. "u1,k1" gives "k1", while a missing value or one without a
        // comma leaves KEY empty.
        SharedPreferences preferences = PreferenceHelper.getPreferences(this);
        String userStr = preferences.getString(message.getCompanyId(), "");
        String key = "";
        String[] userInfo = null;
        if (StringUtil.isNotBlank(userStr)) {
            userInfo = userStr.split(",");
            if (userInfo != null && userInfo.length > 1) {
                key = userInfo[1];
            }
        }
        // Request parameters: the insert action, the base URL looked up for the company, the
        // current user id (the message target) and the key read above.
        HashMap<String, String> params = new HashMap<>(16);
        params.put("action", "insert");
        params.put("baseUrl", SchoolRepository.getSchoolUrl(message.getCompanyId(), this));
        params.put("USER_ID", message.getTarget());
        params.put("KEY", key);

        // The request body carries the original message id, the chosen actionType (null when no
        // option was picked) and the text, addressed to the original target and operator. Its
        // result comes back in the callbacks below under request type 4131.
        ReplyMessage content = new ReplyMessage();
        content.setMessageId(message.getId());
        content.setActionType(actionType);
        content.setContentType(MessageContentType.TXT);
        if (StringUtil.isNotEmpty(actionDesc)) {
            content.setContent("【" + actionDesc + "】" + editText.getText().toString());
        } else {
            content.setContent(editText.getText().toString());
        }
        content.setReceiverId(message.getTarget());
        content.setReceiverName(message.getOperator());
        // 发起回复请求
        RequestSender.send(this, this, 4131, false, content, params);
    }

    /**
     * 当消息类型为普通消息或社交消息时，要进行此显示
     *
     * @param message
     */
    private void showMessage(Message message) {
        // Layout for plain and social messages: the option grid is hidden, and SendReplyListener
        // sends a free-text reply unless an openURL action is present.
        replyBody.setVisibility(View.GONE);
        replyTitle.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editTitle.setVisibility(View.VISIBLE);
        editTitleText.setText("回复内容：");
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setText("确定");
        // 设置回复监听
        replyButton.setOnClickListener(new SendReplyListener());
        actionTypeList.clear();
        actionDescList.clear();
        // Each action part is either type=description, used as given, or a bare type name whose
        // name and description come from MessageActionType.getActionType.
        msgAction = StringUtil.splitActions(message.getActType());
        for (int i = 0; i < msgAction.length; i++) {
            String[] singleAction = msgAction[i].split("=");
            if (singleAction.length > 1) {
                // 后面服务器返回的组装成大家放进去的
                actionTypeList.add(singleAction[0]);
                actionDescList.add(singleAction[1]);
            } else {
                MessageActionType messageType = MessageActionType.getActionType(singleAction[0]);
                // 后面服务器返回的只是一个常量值，没有我们给的说明。需要我们自己补上
                actionTypeList.add(messageType.getName());
                actionDescList.add(messageType.getDesc());
            }
        }
        // 目前只有打开URL才需要做这两处功能
        for (String str : actionTypeList) {
            // An openURL entry replaces the listener, so the button then opens the message's next
            // step and either replies or moves on.
            if (MessageActionType.openURL.getName().equals(str)) {
                // openURL -- CLOSE
                replyButton.setOnClickListener(new ReplyOrNextListener());
            }
        }
    }

    /**
     * 显示单条消息
     */
    private void showMsg(Message message) {
        // A choice made for the previous message does not carry over to this one.
        actionType = null;
        actionDesc = null;
        // 修改数据库中未读消息的数量的值
        ContactsManager manager = ContactsManager.getInstance(this);
        // Lowers the stored unread count for this sender and company by one as the message is
        // shown.
        int unreadCount = manager.getUnreadCount(message.getSenderId(),message.getCompanyId());
        manager.updateUnreadCount(message.getTarget(), message.getSenderId(), message.getCompanyId(),
                unreadCount - 1);

        // Builds the views on first use if initView has not yet run.
        if (cancelButton == null) {
            initView();
        }
        replyButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        editText.setVisibility(View.VISIBLE);
        editTitle.setVisibility(View.VISIBLE);
        replyButton.setText("回复");
        // The cancel button reads next while more messages wait and close when this is the last
        // one.
        if (messageList.size() > 0) {
            cancelButton.setText("下一条");
        } else {
            cancelButton.setText("关闭");
        }

        thisNum++;
        
        // Position shown as thisNum/totalNum, e.g. 2/3 for the second of three queued messages.
        pushNumText.setText(thisNum+"/"+totalNum);
        
        contentView.setText(message.getSenderName() + ":" + message.getContent());
        // Scrolling, together with the height cap below, keeps long text inside the content view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 限制最多占屏幕的三分之一
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sceenHeight = dm.heightPixels;
        // E.g. a screen 1920 px tall caps the content at 640 px.
        contentView.setMaxHeight(sceenHeight / 3);

        timeView.setText(DateUtils.formatTime(message.getSendTime()));

        // NOTIFY shows the option grid when actions exist, MSG and SNS use the free-text reply,
        // and every other type goes to showOtherMessage.
        switch (message.getMsgType()) {
        case NOTIFY:
            showNotifyMessage(message);
            break;
        case MSG:
        case SNS:
            showMessage(message);
            break;
        default:
            showOtherMessage(message);
            break;
        }
    }

    /**
     * 当消息类型为通知消息显示
     */
    private void showNotifyMessage(Message message) {
        // Shows the grid by default and hides it again when the message has no actions, has the
        // none action, or is itself a reply.
        replyBody.setVisibility(View.VISIBLE);
        replyTitle.setVisibility(View.VISIBLE);
        if (StringUtil.isBlank(message.getActType())
                || message.getActType().equals(
                        MessageActionType.none.getName())
                || message.getFlag().getCode() == MessageFlag.REPLY.getCode()) {
            replyBody.setVisibility(View.GONE);
            replyTitle.setVisibility(View.GONE);
            // Messages from the sender id system also hide the text box, leaving only the reply
            // button.
            if("system".equals(message.getSenderId())){
            	editText.setVisibility(View.GONE);
                editTitle.setVisibility(View.GONE);
            }
            replyButton.setOnClickListener(new SendReplyListener());
            replyButton.setVisibility(View.VISIBLE);
        } else {
            // With options, the button confirms the choice and the cancel button is hidden, so
            // moving on from here goes through ConfirmActionListener or closing the screen.
            replyButton.setText("确定");
            replyButton.setOnClickListener(new ConfirmActionListener());
            cancelButton.setVisibility(View.GONE);
            actions = StringUtil.splitActions(message.getActType());
            // The three columns are emptied first so options from an earlier notification do not
            // remain.
            replyContent1.removeAllViews();
            replyContent2.removeAllViews();
            replyContent3.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            replyBtn = new LinearLayout[actions.length];
            images = new ImageView[actions.length];
            texts = new TextView[actions.length];
            for (int i = 0; i < actions.length; i++) {
                replyBtn[i] = (LinearLayout) inflater.inflate(R.layout.view_message_reply_choice, null);
                images[i] = (ImageView)replyBtn[i].findViewById(R.id.reply_option);
                texts[i] = (TextView) replyBtn[i].findViewById(R.id.reply_text);
                // Options go round-robin into three columns: indexes 0, 3 and 6 to the first, 1
                // and 4 to the second, 2 and 5 to the third.
                if (i % 3 == 0) {
                    replyContent1.addView(replyBtn[i]);
                    
                } else if (i % 3 == 1) {
                    replyContent2.addView(replyBtn[i]);
                } else {
                    replyContent3.addView(replyBtn[i]);
                }
                // Each option's label is its own description after '=' or, for a bare type name,
                // the MessageActionType description.
                String[] singleAction = actions[i].split("=");
                if (singleAction.length > 1) {
                    replyBtn[i].setTag(i);
                    texts[i].setText(singleAction[1]);
                    // 新的回复消息方式，监听方法写在这里
                    replyBtn[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 处理回复按钮事件，由actiontype,actiondesc来处理
                            // 回复消息
                            int tag = (Integer) v.getTag();
                            String[] singleAction = actions[tag].split("=");
                            // The view's tag is the option index, so only that option's icon shows
                            // as selected and every other one is reset.
                            for (int j = 0; j < actions.length; j++) {
                                if (tag == j) {
                                    images[j].setImageResource(R.drawable.icon_pitch_on);
                                } else {
                                    images[j].setImageResource(R.drawable.option);
                                }
                            }
                            // 把后面服务器返回的组装成大家放进去的
                            actionType = singleAction[0];
                            actionDesc = singleAction[1];
                        }
                    });
                } else {
                    MessageActionType messageType = MessageActionType.getActionType(singleAction[0]);
                    replyBtn[i].setTag(i);
                    texts[i].setText(messageType.getDesc());
                    replyBtn[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 处理回复按钮事件，由actiontype,actiondesc来处理
                            // 回复消息
                            int tag = (Integer) v.getTag();
                            // Same selection marking as above; the looked-up type's name and
                            // description then become actionType and actionDesc.
                            for (int j = 0; j < actions.length; j++) {
                                if (tag == j) {
                                    images[j].setImageResource(R.drawable.icon_pitch_on);
                                } else {
                                    images[j].setImageResource(R.drawable.option);
                                }
                            }
                            // 这里恰好选择了一个真实的actionType,因此要确定执行何种方式的动作
                            actionType = messageType.getName();
                            actionDesc = messageType.getDesc();
                        }
                    });
                }
            }
        }
    }

    /**
     * 显示其他消息
     *
     */
    private void showOtherMessage(Message message) {
        // Layout for all other message types: free-text reply only, sent by SendReplyListener.
        replyBody.setVisibility(View.GONE);
        replyTitle.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        editTitle.setVisibility(View.VISIBLE);
        editTitleText.setText("回复内容：");
        replyButton.setVisibility(View.VISIBLE);
        replyButton.setText("确定");
        // 设置监控事件
        replyButton.setOnClickListener(new SendReplyListener());
    }

    /**
     * 是否有下一条消息
     */
    public void hasNextMessage() {
        // 设置下一条按钮显示
        if (cancelButton != null) {
            // Runs only once initView has set cancelButton; it relabels the button from the queue
            // state and refreshes the counter when more messages wait.
            if (!messageList.isEmpty()) {
                cancelButton.setText("下一条");
                pushNumText.setText(thisNum+"/"+totalNum);
            } else {
                cancelButton.setText("关闭");
            }
        }
    }

    @Override
    public void onCallbackFromThread(int requestType,
            Map<String, String> params, ListResult jsonObject) {
        // Only the reply request is handled; the flag is cleared first, so a later send is
        // possible even if saving fails.
        if (requestType == 4131) {
            try {
                isSending = false;
                // 当Activity~销毁时不作处理
                if (!isFinishing()) {
                    // Stores the reply under the original sender and updates that sender's record
                    // with the reply text and the current time, then shows the next message or
                    // closes.
                    ContactsManager manager = ContactsManager.getInstance(this);
                    manager.saveMessage(replyMsg, message.getSenderId());
                    MessageSender sender = new MessageSender();
                    sender.setSenderId(message.getSenderId());
                    sender.setSenderName(message.getSenderName());
                    sender.setSenderTime(DateUtils.now());
                    sender.setUserId(message.getTarget());
                    sender.setCompanyId(message.getCompanyId());
                    sender.setLastContent(replyMsg.getContent());
                    manager.saveSender(sender, true);

                    nextMessage(true);
                }
            } catch (Exception e) {
                // Errors are only logged; one raised before nextMessage leaves the current message
                // on screen.
                LogUtil.error(TAG, e);
            }
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int requestType,
            Map<String, String> params, ResponseError errorInfo) {
        if (requestType == 4131) {
            // 发送失败后允许重新发送
            isSending = false;
        }
        // The toast appears for failures of any request type, using the server's message when
        // present and the default text otherwise.
        String message = "操作失败";
        if (errorInfo != null && StringUtil.isNotEmpty(errorInfo.getMessage())) {
            message = errorInfo.getMessage();
        }
        ToastUtil.show(this, message);
    }

    public void onClickCopyToClipboard(View v) {

        // Only TextViews are copied; the toast repeats the copied text in 【】.
        if (v instanceof TextView) {
            TextView view = (TextView)v;
            String text = view.getText().toString();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            ToastUtil.show(this, "【"+text+"】已复制到剪切板");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
        // totalNum is the queue size before the head is removed, so with three queued messages it
        // becomes 3 and two remain; an empty queue closes the screen with an error toast.
        synchronized (messageList) {
            if (!messageList.isEmpty()) {
                totalNum = messageList.size();
                thisNum = 0; // 第一条从1开始开始
                message = messageList.get(0);
                messageList.remove(0);
                initView();
                showMsg(message);
            } else {
                ToastUtil.show(this, "消息数据有误");
                totalNum = 0;
                finish();
            }
        }
        
        // Created after the first message is shown; only the next/close button uses it.
        handler = new Handler();
    }
    
    @Override
    public void onDestroy() {
        message = null;
        // Clears the shared queue, so messages not yet viewed are dropped along with the screen.
        messageList.clear();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back resets the counter and finishes directly; the method returns false for every key
        // and does not call super.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            totalNum = 0;
            finish();
        }
        return false;
    }

    /**
     * 下一条/关闭 消息操作
     */
    public class NextMessageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 下一条，关闭
            if(!messageList.isEmpty()) {
                // With more messages the button is disabled and a spinner replaces the content
                // until the switch 200 ms later; with an empty queue nothing changes before the
                // delayed call closes the screen.
                cancelButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.INVISIBLE);
            }
            // After 200 ms the views are restored and nextMessage(true) shows the next head, or
            // finishes when none remain.
            handler.postDelayed(new Runnable(){  
                @Override  
                public void run() {
                  // undo the trick
                    cancelButton.setClickable(true);
                    contentView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    nextMessage(true);
                }
            },200); 
             
        }
    }

    /**
     * 发送回复监听
     */
    public class SendReplyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Ignores taps while a reply is pending; an empty reply clears the flag again so
                // the user can retry.
                if (isSending) {
                    return;
                }
                isSending = true;
                if (StringUtil.isEmpty(editText.getText().toString())) {
                    Toast.makeText(ShowMessageActivity.this, "回复内容不能为空！", Toast.LENGTH_LONG).show();
                    isSending = false;
                    return;
                }
                sendReply();
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
    }

    /**
     * 打开URL或回复消息
     */
    public class ReplyOrNextListener implements View.OnClickListener {
        public ReplyOrNextListener() {
        }

        /**
         * On one tap this opens the next-step link when set, then sends the typed text as a reply
         * or, with an empty box, moves to the next message.
         */
        @Override
        public void onClick(View v) {
            // 先打开URL
            if (StringUtil.isNotEmpty(message.getNextStep())) {
                openURL(message.getNextStep());
            }
            // 首先判断回复内容是否为空
            if (StringUtil.isNotEmpty(editText.getText().toString())) {
                sendReply();// 这里目前放的为回复消息的方式
            } else {
                // 手工关闭或下一条
                nextMessage(true);
            }
        }
    }

    /**
     * 确定
     */
    public class ConfirmActionListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Same double-send guard as SendReplyListener; a missing choice clears the flag
                // and asks the user to pick one.
                if (isSending) {
                    return;
                }
                isSending = true;
                if (StringUtil.isEmpty(actionDesc)) {
                    Toast.makeText(ShowMessageActivity.this, "请选择回复内容", Toast.LENGTH_LONG).show();
                    isSending = false;
                    return;
                }
                //这个判断，判断选择的action是否是打开连接
                boolean isLink = false;
                // Any value starting with "http" passes, and this covers "https" too. A notification
                // without a follow-up link is only replied to.
                if (StringUtil.isNotEmpty(message.getNextStep()) && (message.getNextStep().startsWith("http")
                        || message.getNextStep().startsWith("https"))) {
                    isLink = true;
                }
                // 先打开URL
                if (StringUtil.isNotEmpty(message.getNextStep()) && isLink) {
                    openURL(message.getNextStep());
                }
                // Every tap that passes the checks sends the reply, whether or not a link was
                // opened.
                sendReply();
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
    }
}
