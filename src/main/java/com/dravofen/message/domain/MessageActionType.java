/*
 * Action kinds for a message, none, openURL and agree with codes 0 to 2, with a lookup by name
 * that falls back to none.
 */
package com.dravofen.message.domain;

/**
 * 消息动作类型
 */
public enum MessageActionType {
	none("none", 0, "无"),
	openURL("openURL", 1, "打开链接"),
	agree("agree", 2, "同意");

	private String name;

	private int code;

	private String desc;

	private MessageActionType(final String name, final int code, final String desc) {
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

	/**
	 * Exact match only: "agree" gives agree, while "Agree", an unknown string or null give none,
	 * never null.
	 */
	public static MessageActionType getActionType(final String name) {
		for (MessageActionType type : MessageActionType.values()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return MessageActionType.none;
	}
}
