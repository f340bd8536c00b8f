/*
 * Holds one row of a conversation list: the other party's id and name, a time string, the last
 * content and an unread count, with plain getters and setters and no checks. ChatItemClickListener
 * opens a chat room addressed to senderId.
 */
package com.fendarix.wyapps.agent.model;

import java.io.Serializable;

/**
 * 会话列表项
 */
public class ChatMessage implements Serializable {

	private String senderId;

	private String name;

	private String time;

	private String content;

	private int unreadCount;

	public ChatMessage() {

	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

}
