/*
 * Shows a one-to-one text chat with a single receiver: it reads the history from the local
 * ContactsManager store page by page and sends new messages through RequestSender. onCreate reads
 * the receiver and company from the intent, loads the chat and fills msgList, then initView wires
 * up the list, the adapter and the buttons. msgList is shared by the activity, ChatAdapter and
 * MessageHandler. After setup, every reload clears and refills that same list object, so the
 * adapter, which keeps that reference, sees the change once notifyDataSetChanged runs.
 * Pull-to-refresh asks the store for the next index through MessageHandler. Sending saves locally
 * first, redraws, and only then posts the message with request code 4129.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.apps.domain.DeviceType;
import com.dravofen.message.domain.Message;
import com.dravofen.message.domain.MessageContentType;
import com.dravofen.message.domain.MessageFlag;
import com.dravofen.message.domain.MessageTargetRange;
import com.dravofen.message.domain.MessageType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.domain.MessageSender;
import com.fendarix.wyapps.agent.widget.XaListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppManager;
import unnamed.ContactsManager;
import unnamed.DateUtils;
import unnamed.DeviceNetUtil;
import unnamed.FaceCache;
import unnamed.ImageLoader;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.UserInfo;

public class MessageChatRoomActivity extends BaseActivity implements
		XaListView.XListViewListener, View.OnClickListener, ResponseCallback {
	private final String TAG = MessageChatRoomActivity.class.getSimpleName();

	private XaListView listView = null;

	private TextView textView = null;

	private ImageView backBtn = null;

	private EditText messageChatEditText = null;

	private Button messageChatSendbtn = null;

	/**
	 * Guards onRefresh so only one page load is queued at a time; onRefresh sets it, and
	 * MessageHandler clears it when it applies the result.
	 */
	private Boolean isRunning = false;

	/**
	 * The list the adapter reads; after initView it must be changed in place with clear and
	 * addAll, since assigning a new list would leave the adapter showing the old one.
	 */
	private List<Message> msgList = new ArrayList<Message>();

	/**
	 * Page index passed to getMessages; starts at 1 and grows by one per pull-to-refresh, and
	 * refresh and saveAndShowMessage reuse the current value so a reload keeps the depth already
	 * loaded.
	 */
	private int index = 1;

	private ChatAdapter adapter;

	private MessageHandler myHandler;

	private String receiverId;

	private ContactsManager dbHelper;

	/**
	 * Message being sent, set in onClick and read by saveAndShowMessage for the store and its send
	 * time.
	 */
	private Message message;

	private String receiverName;
	// 消息所属公司
	private String companyId;

	/**
	 * Overlay shown on a double tap of a message with its full text in jumpText; tapping the
	 * overlay hides it again.
	 */
	private RelativeLayout jumpLayout;
	private TextView jumpText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room);
		receiverId = getIntent().getStringExtra("receiverId");
		receiverName = getIntent().getStringExtra("receiverName");
		// 消息所属公司
		companyId = getIntent().getStringExtra("companyId");
		dbHelper = ContactsManager.getInstance(this);
		// 加载记录
		dbHelper.loadChat(AppContext.userId, receiverId, AppContext.companyId, 0);
		msgList = dbHelper.getMessages(receiverId, index);
		myHandler = new MessageHandler(this);
		initView();
	}

	@Override
	public void onDestroy() {
		DeviceNetUtil.trimList(msgList);
		super.onDestroy();
	}

	/**
	 * Applies a page fetched in onRefresh on the looper of the thread that built it, here the one
	 * running onCreate.
	 */
	public class MessageHandler extends Handler {

		public WeakReference<MessageChatRoomActivity> activityRef;

		public MessageHandler(MessageChatRoomActivity act) {
			activityRef = new WeakReference<MessageChatRoomActivity>(act);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// Looks the activity up through the weak reference and drops the result if it is
				// gone or finishing.
				MessageChatRoomActivity act = activityRef.get();
				if (act == null || act.isFinishing()) {
					return;
				}
				act.isRunning = false;
				// Keeps the old size so the view can hold its place: with 20 rows shown and 40
				// returned, n is 20 and position 20 is selected; if no rows were added, nothing
				// moves.
				int old = act.msgList.size();
				act.msgList.clear();
				act.msgList.addAll((List<Message>) msg.obj);
				act.adapter.notifyDataSetChanged();
				int n = act.msgList.size()-old;
				if (n > 0) {
					act.listView.setSelection(act.msgList.size() - old);
				}

				// Stops the list's refresh and load-more states and stamps the refresh time even
				// when the page added nothing; an exception before this line skips it.
				act.onLoad();
			} catch (Exception e) {
				LogUtil.error(TAG, e);
			}
		}
	};

	@Override
	public void onRefresh() {
		if (!isRunning) {
			isRunning = true;
			android.os.Message message = myHandler.obtainMessage();
			index++;
			message.obj = dbHelper.getMessages(receiverId, index);
			myHandler.sendMessage(message);
		}
	}

	@Override
	public void onLoadMore() {
		if (isRunning == true) {
		}
	}

	/**
	 * Called after each applied page to end the list's pull states and show the time of this load.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime());
	}

	// 聊天消息列表适配器
	public class ChatAdapter extends BaseAdapter {

		public Context context;

		public List<Message> messages;

		/**
		 * Reassigned on every getView call, so it only holds the views of the row bound last.
		 */
		public ViewHolder holder;

		public ChatAdapter(Context context, List<Message> messages) {
			this.context = context;
			this.messages = messages;
		}

		public int getCount() {
			return this.messages.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 设置分割线不能点击
		public boolean areAllItemsEnabled() {
			return false;

		}

		public boolean isEnabled(int position) {
			return true;

		}

		/**
		 * Each row layout holds both an incoming part (mainBody) and an outgoing part (replyBody).
		 * Both are reset to visible because rows are reused, then the part that does not match the
		 * sender is hidden. A message counts as outgoing when its sender id equals
		 * AppContext.userId.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.listview_consult, null);
				holder = new ViewHolder();
				holder.timeText = (TextView) convertView
						.findViewById(R.id.listview_consult_timetv);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.listview_consult_maintv);
				holder.mainBody = convertView
						.findViewById(R.id.listview_consult_mian_body);
				holder.replyBody = (RelativeLayout) convertView
						.findViewById(R.id.listview_consult_huifu_body);
				holder.layoutFrom = (LinearLayout) convertView
						.findViewById(R.id.layout_chatfrom);
				holder.layoutTo = (LinearLayout) convertView
						.findViewById(R.id.layout_chatto);
				holder.replyTime = (TextView) convertView
						.findViewById(R.id.listview_consult_huifu_timetv);
				holder.replyContent = (TextView) convertView
						.findViewById(R.id.listview_consult_huifu_maintv);
				holder.friendFace = (ImageView) convertView
						.findViewById(R.id.friend_face);
				holder.userFace = (ImageView) convertView
						.findViewById(R.id.user_face);
				holder.replyName = (TextView) convertView
						.findViewById(R.id.listview_consult_huifu_nametv);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.listview_consult_nametv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.contentText.setTag(position);
			holder.mainBody.setVisibility(View.VISIBLE);
			holder.replyBody.setVisibility(View.VISIBLE);
			if (position > this.messages.size()) {
				return convertView;
			}
			final Message msg = this.messages.get(position);
			if (msg == null) {
				return convertView;
			}
			// Outgoing row: shows the nickname from AppContext.userInfo, or a fixed label when
			// there is none. The avatar comes from ImageLoader, with chat_photo when it returns
			// null.
			if (AppContext.userId.equals(msg.getSenderId())) {
				UserInfo userInfo = AppContext.userInfo;
				if (userInfo != null) {
					holder.replyName.setText(userInfo.getNickname());// 设置聊天人名称
				} else {
					holder.replyName.setText("我");// 设置聊天人名称
				}
				if (msg.getSendTime() != null) {// 设置聊天时间
					holder.replyTime.setText(DateUtils.formatTime(msg.getSendTime()));
				}
				if (msg.getContent() != null) {// 设置聊天内容
					holder.replyContent.setText(msg.getContent());
				}
				Drawable userFc = ImageLoader.loadDrawable(MessageChatRoomActivity.this, AppManager.getInstance().getFaceUrl(MessageChatRoomActivity.this), AppContext.userPhoto);
				if (userFc!=null){
					holder.userFace.setImageDrawable(userFc);
				} else {
					holder.userFace.setImageResource(R.drawable.chat_photo);// 设置自己的头像
				}

				holder.mainBody.setVisibility(View.GONE);
			} else {
				// Incoming row: uses receiverName for every incoming message, and the avatar
				// cached by FaceCache for that sender id, with chat_photo when nothing is cached.
				holder.nameText.setText(receiverName);// 设置聊天人名称
				if (msg.getSendTime() != null) {// 设置聊天时间
					holder.timeText.setText(DateUtils.formatTime(msg.getSendTime()));
				}
				if (msg.getContent() != null) {// 设置聊天内容
					holder.contentText.setText(msg.getContent());
				}
				
				if (FaceCache.getFace(MessageChatRoomActivity.this, msg.getSenderId()) != null) {
					holder.friendFace.setImageBitmap(FaceCache.getFace(MessageChatRoomActivity.this, msg.getSenderId()));// 设置对方的头像
				} else {
					holder.friendFace.setImageResource(R.drawable.chat_photo);// 设置对方的头像
				}
				holder.replyBody.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so each captures this row's msg. A long press
			// on a bubble's text, or on its surrounding layout, opens the copy popup anchored to
			// the text view found inside it.
			holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showpopupwindow(v, msg);
					return true;
				}
			});
			holder.replyContent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showpopupwindow(v, msg);
					return true;
				}
			});
			holder.layoutFrom.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					View view = v
							.findViewById(R.id.listview_consult_maintv);
					showpopupwindow(view, msg);
					return true;
				}
			});
			holder.layoutTo.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					View view = v
							.findViewById(R.id.listview_consult_huifu_maintv);
					showpopupwindow(view, msg);
					return true;
				}
			});
			
			// Double tap: lastClickTime is one adapter field shared by all rows and all four
			// listeners. With taps at 1000 ms and 1300 ms, the gap is 300 ms, so the overlay shows
			// the second tap's message. The time is not updated in that case, so a tap at 1400 ms
			// shows it again. A tap at 1600 ms after the first is 600 ms later and only records
			// 1600.
			holder.contentText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if (lastClickTime==0){
						lastClickTime = System.currentTimeMillis();
					} else {
						long time = System.currentTimeMillis();
						if (time - lastClickTime > 500){
							lastClickTime = time;
						} else {
							jumpLayout.setVisibility(View.VISIBLE);
							jumpText.setText(msg.getContent());
						}
					}
				}
			});
			
			holder.replyContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (lastClickTime == 0){
						lastClickTime = System.currentTimeMillis();
					} else {
						long time = System.currentTimeMillis();
						if (time - lastClickTime > 500){
							lastClickTime = time;
						} else {
							jumpLayout.setVisibility(View.VISIBLE);
							jumpText.setText(msg.getContent());
						}
					}
				}
			});
			
			holder.layoutFrom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (lastClickTime == 0){
						lastClickTime = System.currentTimeMillis();
					} else {
						long time = System.currentTimeMillis();
						if (time - lastClickTime > 500){
							lastClickTime = time;
						} else {
							jumpLayout.setVisibility(View.VISIBLE);
							jumpText.setText(msg.getContent());
						}
					}
				}
			});
			
			holder.layoutTo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (lastClickTime == 0){
						lastClickTime = System.currentTimeMillis();
					} else {
						long time = System.currentTimeMillis();
						if (time - lastClickTime > 500){
							lastClickTime = time;
						} else {
							jumpLayout.setVisibility(View.VISIBLE);
							jumpText.setText(msg.getContent());
						}
					}
				}
			});
			return convertView;
		}

		/**
		 * Zero means no tap has been recorded yet, so the first tap only stores its time.
		 */
		public long lastClickTime = 0;
	}

	// 列表项控件
	public final class ViewHolder {

		public TextView timeText = null;

		public TextView contentText = null;
		// 对方发来的消息部分
		public View mainBody = null;
		// 自己发送的消息部分
		public RelativeLayout replyBody = null;

		public LinearLayout layoutFrom;

		public LinearLayout layoutTo;

		public TextView replyTime = null;

		public TextView replyContent = null;
		// 对方头像
		public ImageView friendFace = null;
		// 自己头像
		public ImageView userFace = null;

		// 自己的名字
		public TextView replyName = null;
		// 对方的名字
		public TextView nameText = null;
	}

	/**
	 * Must run after msgList is filled: the adapter is given that same list, and the selection
	 * moves to the last, newest row.
	 */
	public void initView() {

		textView = (TextView) findViewById(R.id.myMessage_toptext);
		textView.setText("与" + receiverName + "聊天中");
		backBtn = (ImageView) findViewById(R.id.myMessage_backbtn);
		backBtn.setOnClickListener(this);
		listView = (XaListView) findViewById(R.id.consult_listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The adapter keeps this reference to msgList, which is why every later reload changes the
		// list in place.
		adapter = new ChatAdapter(getApplicationContext(), this.msgList);
		listView.initFooter();
		listView.setAdapter(adapter);
		listView.setSelection(msgList.size() - 1);
		messageChatEditText = (EditText) findViewById(R.id.message_chatroom_editText);
		messageChatSendbtn = (Button) findViewById(R.id.message_chatroom_sendbtn);
		messageChatSendbtn.setOnClickListener(this);
		jumpLayout = (RelativeLayout) findViewById(R.id.jump_layout);
		jumpText = (TextView)findViewById(R.id.jump_text);
		jumpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumpLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.myMessage_backbtn:
			finish();
			break;
		case R.id.message_chatroom_sendbtn:
			if (StringUtil.isNotBlank(messageChatEditText.getText().toString())) {
				message = new Message();
				message.setSenderId(AppContext.userId);
				message.setSenderName(AppContext.userName);
				message.setFlag(MessageFlag.SEND);
				message.setMsgType(MessageType.SNS);
				message.setContentType(MessageContentType.TXT);
				message.setRange(MessageTargetRange.SINGLE);
				message.setTarget(receiverId);
				message.setCompanyId(companyId);
				message.setDeviceType(DeviceType.android);
				message.setSendTime(DateUtils.now());
				message.setContent(messageChatEditText.getText().toString());
				saveAndShowMessage();
				RequestSender.send(this, this, 4129, false,message);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}

	@Override
	public void onCallbackFromThread(int flag, Map<String, String> headers,
			ListResult data) {
	}

	@Override
	public void onCallbackFromThreadWithFail(int flag, Map<String, String> headers, ResponseError statusError) {
		ToastUtil.show(MessageChatRoomActivity.this, statusError != null && StringUtil.isNotEmpty(statusError.getMessage()) ? statusError.getMessage() : "操作失败");
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onRestart() {
		super.onRestart();

	}

	/**
	 * Reloads the conversation at the current index, refills msgList in place and scrolls to the
	 * newest row.
	 */
	public void refresh() {
		dbHelper.loadChat(AppContext.userId, receiverId,
				AppContext.companyId, 0);
		msgList.clear();
		msgList.addAll(dbHelper.getMessages(receiverId, index));
		adapter.notifyDataSetChanged();
		listView.setSelection(msgList.size() - 1);
	}

	/**
	 * Stores the message under receiverId, then saves a MessageSender summary whose sender fields
	 * are the other party and whose last content is the typed text. Next it clears the input and
	 * reloads the current page so the new message appears as the last row.
	 */
	private void saveAndShowMessage() {
		dbHelper.saveMessage(message, receiverId);
		MessageSender sender = new MessageSender();
		sender.setLastContent(messageChatEditText.getText().toString());
		sender.setSenderId(receiverId);
		sender.setSenderName(receiverName);
		sender.setSenderTime(DateUtils.formatTime(message.getSendTime()));
		sender.setUserId(AppContext.userId);
		sender.setCompanyId(companyId);
		dbHelper.saveSender(sender, true);
		messageChatEditText.setText(null);
		msgList.clear();
		msgList.addAll(dbHelper.getMessages(receiverId, index));
		adapter.notifyDataSetChanged();
		listView.setSelection(msgList.size() - 1);
	}

	// 弹出popupwindow
	public void showpopupwindow(final View view, final Message msg) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_message, null);
		final TextView copyTv = (TextView) contentView
				.findViewById(R.id.popup_text_messae);
		copyTv.setText("复制");
		final PopupWindow popupWindow = new PopupWindow(
				contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		// Returning false passes every touch on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.chat_dialog));
		// 点击后复制短信内容到剪切板
		copyTv.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				// Copies the content of the msg captured at long press, not the anchor view's
				// current text, then closes the popup.
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setPrimaryClip(ClipData.newPlainText("simple text",
						msg.getContent()));
				Toast.makeText(MessageChatRoomActivity.this, "已复制",
						Toast.LENGTH_SHORT).show();
				popupWindow.dismiss();

			}
		});

		popupWindow.showAsDropDown(view);
	}

}
