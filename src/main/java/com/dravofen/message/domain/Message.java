/*
 * Serializable message bean: sender, target and company, text content, source and operator, an
 * action type and next step as strings, and its flag, type, content type, target range, device
 * type and send time. Accessors store and return values as given, with no checks or defaults, so
 * every field is null until set.
 */
package com.dravofen.message.domain;

import com.dravofen.apps.domain.DeviceType;
import java.io.Serializable;
import java.util.Date;

/**
 * 消息
 */
public class Message implements Serializable {

	private String id;

	private String senderId;

	private String senderName;

	private String target;

	private String companyId;

	private String content;

	private String sourceId;

	private String operator;

	/**
	 * Held as a plain string; MessageActionType.getActionType turns it into a constant, giving
	 * none for anything it does not recognise.
	 */
	private String actType;

	/**
	 * Free string; no allowed values are fixed here.
	 */
	private String nextStep;

	/**
	 * SEND or REPLY, or null when unset.
	 */
	private MessageFlag flag;

	private MessageType msgType;

	private MessageContentType contentType;

	/**
	 * SINGLE or GROUP; nothing here ties the form of target to this value.
	 */
	private MessageTargetRange range;

	private DeviceType deviceType;

	/**
	 * Date is mutable and both accessors keep the same object, so changing a Date after setting or
	 * getting it changes this message.
	 */
	private Date sendTime;

	public Message() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getActType() {
		return actType;
	}

	public void setActType(String actType) {
		this.actType = actType;
	}

	public String getNextStep() {
		return nextStep;
	}

	public void setNextStep(String nextStep) {
		this.nextStep = nextStep;
	}

	public MessageFlag getFlag() {
		return flag;
	}

	public void setFlag(MessageFlag flag) {
		this.flag = flag;
	}

	public MessageType getMsgType() {
		return msgType;
	}

	public void setMsgType(MessageType msgType) {
		this.msgType = msgType;
	}

	public MessageContentType getContentType() {
		return contentType;
	}

	public void setContentType(MessageContentType contentType) {
		this.contentType = contentType;
	}

	public MessageTargetRange getRange() {
		return range;
	}

	public void setRange(MessageTargetRange range) {
		this.range = range;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

}
