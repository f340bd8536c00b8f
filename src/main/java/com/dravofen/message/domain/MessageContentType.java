/*
 * Message content kinds with one constant, TXT with code 1, labelled as text; name, code and label
 * are fixed at declaration.
 */
package com.dravofen.message.domain;

/**
 * 消息内容类型
 */
public enum MessageContentType {
	TXT("TXT", 1, "文本");

	private String name;

	private int code;

	private String desc;

	private MessageContentType(final String name, final int code, final String desc) {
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
