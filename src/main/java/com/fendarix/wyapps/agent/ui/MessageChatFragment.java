/*
 * List of chat conversations backed by ContactsManager. The adapter is given the same list object
 * the fragment holds, so clearing and refilling that list in place is what changes the rows.
 * Pull-to-refresh and load-more both fetch the messages and post them to RefreshHandler. The
 * handler swaps the list contents, notifies the adapter and stops the XListView indicators with a
 * new refresh time. reloadMessages performs the same swap directly, without the handler.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravofen.android.base.BaseFragment;
import com.dravofen.android.util.StringUtils;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.model.ChatMessage;
import com.fendarix.wyapps.agent.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ContactsManager;
import unnamed.DeviceNetUtil;
import unnamed.FaceCache;
import unnamed.LogUtil;

public class MessageChatFragment extends BaseFragment implements XListView.OnXListViewListener {
	
	private final String tag = MessageChatFragment.class.getSimpleName();
	private Context context;
	
	private XListView listView = null;
	private MessageAdapter adapter;
	
	private ContactsManager messageManager;
	
	/**
	 * Set by onRefresh and cleared when RefreshHandler applies a result; while it is true, refresh
	 * and load-more requests are ignored.
	 */
	private Boolean loading = false;
	List<ChatMessage> messages = new ArrayList<ChatMessage>();
	
	private RefreshHandler handler;
	
	public static MessageChatFragment newInstance() {
		return new MessageChatFragment();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactsManager.init();
		messageManager = ContactsManager.getInstance(getActivity());
		messages = messageManager.getChatMessages();
		handler = new RefreshHandler(this);
		
		context = getActivity();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_chat, container, false);
		listView = (XListView)view.findViewById(R.id.message_chat_listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	
		listView.setOnItemClickListener(new ChatItemClickListener(this));
	
		adapter = new MessageAdapter (getActivity().getApplicationContext(), messages);
		
    	listView.hideFooter();
		listView.setAdapter(adapter);
		return view;
	}
	
	
	/**
	 * Stops both XListView indicators and shows the time as hour:minute:second without zero
	 * padding, so 09:05:07 appears as 9:5:7.
	 */
	private void updateRefreshTime() {
		Time time = new Time();
		time.setToNow();
		int hour = time.hour;//小时
 		int minutes = time.minute;
		int second = time.second;
		listView.stopRefresh();
	    listView.stopLoadMore();
	    listView.setRefreshTime(hour + ":" + minutes + ":" + second); //更新刷新时间
	}


	/**
	 * The list is fetched on the calling thread and handed to the handler, so the swap happens in
	 * a later message on the handler's looper.
	 */
	@Override
	public void onRefresh() {
		if(!loading){
		    loading = true;  
		    Message message = handler.obtainMessage();	        
            message.obj = messageManager.getChatMessages();
            handler.sendMessage(message);             			
		}
	}

	/**
	 * Unlike onRefresh, this does not set loading, so repeated load-more calls each post their own
	 * message.
	 */
	@Override
	public void onLoadMore() {
		if(!loading){
			Message message = handler.obtainMessage();	        
            message.obj = messageManager.getChatMessages();
            handler.sendMessage(message);
		}
	}
	
	@Override
	public void onDetach() {
		DeviceNetUtil.trimList(messages);
		super.onDetach();
	}
	
	
	/**
	 * Refills the shared list in place, so the adapter, which holds the same list, shows the
	 * change after notifyDataSetChanged.
	 */
	public void reloadMessages() {
		messages.clear();
		messages.addAll(messageManager.getChatMessages());
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * One holder field is reused across getView calls and is assigned before each use.
	 */
	class MessageAdapter extends BaseAdapter {

		Context context;
		
		List<ChatMessage> messages;
		
        ViewHolder holder = null;
		
		public MessageAdapter(Context context, List<ChatMessage> messages) {
			super();
			this.context = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Returns the position itself, not the ChatMessage at that position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and cache their views in a ViewHolder tag. Recycled rows
			// first clear name, time and content, because each is set below only when non-empty
			// and would otherwise keep the previous row's text.
			if(convertView == null) {
	        	convertView = LayoutInflater.from(context).inflate(R.layout.listview_chat, null);
	        	holder = new ViewHolder();  
		        holder.photoView =(ImageView)convertView.findViewById(R.id.listview_chat_photo);  
		        holder.unreadView = (TextView)convertView.findViewById(R.id.listview_chat_noreadnum);
	        	holder.nameView = (TextView)convertView.findViewById(R.id.listview_chat_nameText);
	        	holder.timeView = (TextView)convertView.findViewById(R.id.listview_chat_timeText);
	        	holder.contentView = (TextView)convertView.findViewById(R.id.listview_chat_contentText);
	        	convertView.setTag(holder);
	        } else {
				holder = (ViewHolder)convertView.getTag();
				holder.nameView.setText(null);
	        	holder.timeView.setText(null);
	        	holder.contentView.setText(null);
	        }
			
			ChatMessage chatMessage = messages.get(position);
			
			if(StringUtils.isNotEmpty(chatMessage.getName())){
				holder.nameView.setText(chatMessage.getName());
        	}
        	
        	if(StringUtils.isNotEmpty(chatMessage.getTime())){
        		holder.timeView.setText(chatMessage.getTime());
        	}
        	
        	if(StringUtils.isNotEmpty(chatMessage.getContent())){
        		holder.contentView.setText(chatMessage.getContent());
        	}
        	
        	// The badge shows only for a positive count and is capped at 99, so 150 unread shows
        	// "99"; a count of zero or less hides it.
        	if(StringUtils.isNotEmpty(chatMessage.getUnreadCount()) && chatMessage.getUnreadCount() > 0) {
        		holder.unreadView.setVisibility(View.VISIBLE);	
        		if (chatMessage.getUnreadCount() <= 99) {
        			holder.unreadView.setText(chatMessage.getUnreadCount() + "");
        		} else {
        			holder.unreadView.setText("99");
        		}
        	} else {
        		holder.unreadView.setVisibility(View.GONE);
        	}
        	
        	// Uses the cached face bitmap for the sender when FaceCache has one, otherwise the
        	// default chat photo.
        	if (FaceCache.getFace(MessageChatFragment.this.context, chatMessage.getSenderId()) != null) {
        		Bitmap bitmap = FaceCache.getFace(MessageChatFragment.this.context, chatMessage.getSenderId());
        		holder.photoView.setImageBitmap(bitmap);
        	} else {
        		holder.photoView.setImageResource(R.drawable.chat_photo);
        	}
	        return convertView;  
		}
		
	}
	
	public final class ViewHolder {
	    ImageView photoView = null;
	    TextView nameView = null;
	    TextView timeView = null;
	    TextView contentView = null;
	    TextView unreadView = null;
	}
	
	
	/**
	 * Holds the fragment weakly and ignores the message if the fragment is gone or its activity is
	 * missing or finishing. Otherwise it clears loading and replaces the list with the List
	 * carried in msg.obj.
	 */
	class RefreshHandler extends Handler {
		WeakReference<MessageChatFragment> fragmentRef;

		RefreshHandler(MessageChatFragment fragment) {
			fragmentRef = new WeakReference<MessageChatFragment>(fragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			 try {
				 MessageChatFragment fragment = fragmentRef.get();
				if(fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
					return;
				}
				 
				fragment.loading = false;
				fragment.messages.clear();
		        fragment.messages.addAll((List<ChatMessage>)msg.obj);
		        fragment.adapter.notifyDataSetChanged();
		        fragment.updateRefreshTime();
	        } catch (Exception e) {
	        	// Any failure while applying the list is only logged.
	        	LogUtil.error(tag, e);
	        }
		}
	}

	
}
