/*
 * Two target ranges, SINGLE with code 1 and GROUP with code 2, each with a name matching its
 * constant and a Chinese label; there is no lookup method.
 */
package com.dravofen.message.domain;

/**
 * 消息目标范围
 */
public enum MessageTargetRange {
	SINGLE("SINGLE", 1, "单人"),
	GROUP("GROUP", 2, "群组");

	private String name;

	private int code;

	private String desc;

	private MessageTargetRange(final String name, final int code, final String desc) {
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
