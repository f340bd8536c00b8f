/*
 * Holds one chat sender entry for fastjson mapping: who sent, the last message, the owning user
 * and company, the time as a string and an unread count. The time can be set from a String or from
 * a Date, and both land in the same string field.
 */
package com.fendarix.wyapps.agent.domain;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会话发送者
 */
public class MessageSender implements Serializable {

	private String senderId;

	private String senderName;

	private String lastContent;

	private String userId;

	private String companyId;

	private String senderTime;

	private int notReadNum;

	public MessageSender() {

	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(String senderTime) {
		this.senderTime = senderTime;
	}

	public int getNotReadNum() {
		return notReadNum;
	}

	public void setNotReadNum(int notReadNum) {
		this.notReadNum = notReadNum;
	}

	/**
	 * Formats with a new SimpleDateFormat in the default time zone as "yyyy-MM-dd HH:mm:ss",
	 * zero-padded so every result has 19 characters; null clears the field. The annotation keeps
	 * fastjson from using this overload, so JSON binds senderTime through the String setter.
	 */
	@JSONField(serialize = false, deserialize = false)
	public void setSenderTime(Date senderTime) {
		this.senderTime = senderTime == null ? null
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(senderTime);
	}

}
