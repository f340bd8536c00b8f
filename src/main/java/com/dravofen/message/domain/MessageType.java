/*
 * Three message kinds, SNS, NOTIFY and MSG with codes 1 to 3 in declaration order, each with a
 * name matching its constant and a Chinese label.
 */
package com.dravofen.message.domain;

/**
 * 消息类型
 */
public enum MessageType {
	SNS("SNS", 1, "社交消息"),
	NOTIFY("NOTIFY", 2, "通知"),
	MSG("MSG", 3, "普通消息");

	private String name;

	private int code;

	private String desc;

	private MessageType(final String name, final int code, final String desc) {
		this.name = name;
		this.code = code;
		this.desc = desc;
	}

	public String getName() {
		return this.name;
	}

	public int getCode() {
		return this.code;
	}

	public String getDesc() {
		return this.desc;
	}
}
