/*
 * Two instant-messaging kinds, QQ with code 1 and WX with code 2, each with a name matching its
 * constant and a display label.
 */
package com.dravofen.model;

/**
 * 即时通讯类型
 */
public enum ImType {
	QQ("QQ", 1, "QQ"),
	WX("WX", 2, "微信");

	private String name;

	private int code;

	private String desc;

	private ImType(final String name, final int code, final String desc) {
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
