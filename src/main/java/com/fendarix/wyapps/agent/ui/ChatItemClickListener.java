/*
 * Opens a MessageChatRoomActivity for the tapped conversation, passing its sender id and name as
 * the receiver, plus the current company id.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravofen.android.base.AppContext;
import com.fendarix.wyapps.agent.model.ChatMessage;

/**
 * 会话列表（MessageChatFragment）的点击：打开与该会话对方的聊天室。列表有一行头部，会话 i 在位置 i + 1。
 */
public class ChatItemClickListener implements AdapterView.OnItemClickListener {

	private final MessageChatFragment fragment;

	public ChatItemClickListener(MessageChatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header, and positions past the last conversation are ignored; e.g.
		// position 3 with three messages opens messages.get(2).
		if (position < 1 || position > fragment.messages.size()) {
			return;
		}
		ChatMessage chat = fragment.messages.get(position - 1);
		Intent intent = new Intent(fragment.getActivity(), MessageChatRoomActivity.class);
		intent.putExtra("receiverId", chat.getSenderId());
		intent.putExtra("receiverName", chat.getName());
		intent.putExtra("companyId", AppContext.companyId);
		fragment.startActivity(intent);
	}
}
