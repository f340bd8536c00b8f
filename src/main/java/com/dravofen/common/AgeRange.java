/*
 * Three age bands, each carrying a name equal to its constant, a code from 1 to 3 in declaration
 * order and a Chinese label.
 */
package com.dravofen.common;

/**
 * 年龄段
 */
public enum AgeRange {
	QN("QN", 1, "青年"),
	ZN("ZN", 2, "中年"),
	LN("LN", 3, "老年");

	private String name;

	private int code;

	private String desc;

	private AgeRange(final String name, final int code, final String desc) {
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
