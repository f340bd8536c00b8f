/*
 * Application types with a single constant, AGENT with code 1, carrying a name, code and Chinese
 * label.
 */
package com.dravofen.common;

/**
 * 应用类型
 */
public enum AppType {
	AGENT("AGENT", 1, "招生代理");

	private String name;

	private int code;

	private String desc;

	private AppType(final String name, final int code, final String desc) {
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
