/*
 * Two message flags, SEND with code 1 and REPLY with code 2, each with a name matching its
 * constant and a Chinese label.
 */
package com.dravofen.message.domain;

/**
 * 消息标志
 */
public enum MessageFlag {
	SEND("SEND", 1, "发送"),
	REPLY("REPLY", 2, "回复");

	private String name;

	private int code;

	private String desc;

	private MessageFlag(final String name, final int code, final String desc) {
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
