/*
 * Shows the chat senders from ContactsManager in a pull-to-refresh list and opens a chat room for
 * the tapped sender. onCreate fetches the first senders and creates the handler. onCreateView
 * gives ChatAdapter the same senderList object, so every later update clears and refills that list
 * in place and then notifies the adapter. Pull-down refresh and load-more both fetch senders again
 * and post them through MessageHandler, which swaps the contents, resets isLoading and stops the
 * list's indicators. refresh() does the same swap directly, without the handler.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravofen.android.base.BaseFragment;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.domain.MessageSender;
import com.fendarix.wyapps.agent.widget.XaListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ContactsManager;
import unnamed.DateUtils;
import unnamed.DeviceNetUtil;
import unnamed.FaceCache;
import unnamed.LogUtil;
import unnamed.StringUtil;

public class MyMessageChatFragment extends BaseFragment implements XaListView.IXListViewListener {

	public final String tag = MyMessageChatFragment.class.getSimpleName();
	public Context context;
	public ChatAdapter chatAdapter;
	public XaListView listView = null;
	/**
	 * True from an onRefresh until MessageHandler handles its message; while it is true, neither
	 * onRefresh nor onLoadMore posts anything.
	 */
	public Boolean isLoading = false;
	public List<MessageSender> senderList = new ArrayList<MessageSender>();
	public ContactsManager messageManager;
	public MessageHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactsManager.init();
	    messageManager = ContactsManager.getInstance(getActivity());
		senderList = messageManager.getSenders();
		// Created on the thread that runs onCreate, so its messages are handled on that thread's
		// looper.
		handler = new MessageHandler(this);
		context = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_chat, container, false);
		listView = (XaListView) view.findViewById(R.id.consult_listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// Together with the listener set next, this lets the list's pull gestures reach onRefresh
		// and onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), MessageChatRoomActivity.class);
				// List positions are one ahead of senderList indexes, so a tap at position 1 opens
				// the sender at index 0; that sender's id, name and company id go to the chat room
				// as extras.
				intent.putExtra("receiverId", senderList.get(position - 1).getSenderId());
				intent.putExtra("receiverName", senderList.get(position - 1).getSenderName());
				intent.putExtra("companyId", senderList.get(position - 1).getCompanyId());
				startActivity(intent);
			}
		});
		// The adapter keeps a reference to senderList itself, not a copy, so each clear and addAll
		// on the fragment's list is what the adapter shows after notifyDataSetChanged.
		chatAdapter = new ChatAdapter(getActivity().getApplicationContext(), senderList);
		listView.initList();
		listView.setAdapter(chatAdapter);
		return view;
	}

	@Override
	public void onDetach() {
		DeviceNetUtil.trimList(senderList);
		super.onDetach();
	}

	/**
	 * Builds one row per sender and reuses recycled rows through ViewHolder.
	 */
	public class ChatAdapter extends BaseAdapter {
		public List<MessageSender> senderList;
		public Context context;
		/**
		 * Holds the holder of the row bound most recently; each getView call reassigns it before
		 * use.
		 */
		public ViewHolder holder;

		public ChatAdapter(Context context, List<MessageSender> infomations) {
			super();
			this.context = context;
			this.senderList = infomations;
		}

		@Override
		public int getCount() {
			return senderList.size();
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
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_chat, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.listview_chat_photo);
				holder.unreadText = (TextView) convertView.findViewById(R.id.listview_chat_noreadnum);
				holder.nameText = (TextView) convertView.findViewById(R.id.listview_chat_nameText);
				holder.timeText = (TextView) convertView.findViewById(R.id.listview_chat_timeText);
				holder.contentText = (TextView) convertView.findViewById(R.id.listview_chat_contentText);
				convertView.setTag(holder);
			} else {
				// A recycled row still shows the previous sender's texts. Clearing them stops a
				// sender with an empty name, time or content from inheriting another sender's
				// value, because the fills below are skipped for empty strings.
				holder = (ViewHolder) convertView.getTag();
				holder.nameText.setText(null);
				holder.timeText.setText(null);
				holder.contentText.setText(null);
			}
			MessageSender sender = senderList.get(position);
			if(StringUtil.isNotEmpty(sender.getSenderName())){
				holder.nameText.setText(sender.getSenderName());
			}
			if(StringUtil.isNotEmpty(sender.getSenderTime())){
				holder.timeText.setText(sender.getSenderTime());
			}
			if(StringUtil.isNotEmpty(sender.getLastContent())){
				holder.contentText.setText(sender.getLastContent());
			}
			//未读消息数目
			if (StringUtil.isNotEmpty(sender.getNotReadNum()) && sender.getNotReadNum() > 0) {
				// The badge is shown only for a positive unread count and hidden otherwise, so a
				// recycled row never keeps an old badge.
				holder.unreadText.setVisibility(View.VISIBLE);
				// 如果消息数目大于99  则显示为99  否则显示为数字
				if (sender.getNotReadNum() <= 99) {
					holder.unreadText.setText(sender.getNotReadNum() + "");
				} else {
					// Counts above 99 are capped, so 150 unread messages show as "99".
					holder.unreadText.setText("99");
				}
			} else {
				holder.unreadText.setVisibility(View.GONE);
			}
			// Uses the sender's cached face when FaceCache has one and the default chat photo
			// otherwise, so a recycled row never keeps another sender's picture.
			if( FaceCache.getFace(MyMessageChatFragment.this.context, sender.getSenderId()) != null){
				holder.photo.setImageBitmap(FaceCache.getFace(MyMessageChatFragment.this.context, sender.getSenderId()));
			}else{
				holder.photo.setImageResource(R.drawable.chat_photo);
			}
			return convertView;
		}
	}

	/**
	 * Caches the five row views, which are looked up once per inflated row and stored in the row's
	 * tag.
	 */
	public final class ViewHolder {
		public ImageView photo = null;
		public TextView nameText = null;
		public TextView timeText = null;
		public TextView contentText = null;
		public TextView unreadText = null;
	}

	/**
	 * 从原有列表中获取数据
	 */
	@Override
	public void onLoadMore() {
		// Only reads isLoading, so a load-more can't post while a refresh message is pending; the
		// flag itself is left unchanged.
		if (isLoading == false) {
			Message msg = handler.obtainMessage();
			msg.obj = messageManager.getSenders();
			handler.sendMessage(msg);
		}		
	}

	@Override
	public void onRefresh() {
		if (isLoading == false) {
			// Set before posting, so repeated pulls that arrive before MessageHandler runs are
			// ignored.
			isLoading = true;
			Message msg = handler.obtainMessage();
			msg.obj = messageManager.getSenders();
			handler.sendMessage(msg);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the list with the current time; it
	 * is called once the new data is in place.
	 */
	public final void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime());
	}

	/**
	 * Refills the list in place right away, without going through the handler; when messageManager
	 * is null the list is left empty.
	 */
	public void refresh(){
		if(senderList == null){
			senderList = new ArrayList<MessageSender>();
		}
		senderList.clear();
		if(messageManager != null){
			senderList.addAll(messageManager.getSenders());
		}
		chatAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Applies fetched sender lists on the handler's thread and holds the fragment only through a
	 * weak reference.
	 */
	public class MessageHandler extends Handler{

		public WeakReference<MyMessageChatFragment> fragmentRef;  
		
		public MessageHandler(MyMessageChatFragment fragment){
			fragmentRef = new WeakReference<MyMessageChatFragment>(fragment);  
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			try {
				MyMessageChatFragment fragment = fragmentRef.get();  
				// Drops the message when the fragment has been collected or its activity is gone
				// or finishing, so no view is updated after teardown; isLoading then keeps its
				// value.
				if( fragment == null || fragment.getActivity()== null || fragment.getActivity().isFinishing()){  
					return ;  
				}  
				fragment.isLoading = false;
				fragment.senderList.clear();
				// msg.obj must be a List of MessageSender. Any other type throws, is logged below,
				// and leaves the list cleared without notifying the adapter.
				fragment.senderList.addAll((List<MessageSender>)msg.obj);
				fragment.chatAdapter.notifyDataSetChanged();
				fragment.onLoad();
			} catch(Exception e) {
				LogUtil.error(tag, e);
			}
		}
	}
}
