/*
 * Lists the two answers to whether a student record has expired, each with a name equal to its
 * constant, a code (1 then 0) and a display description.
 */
package com.dravofen.tm.reg.domain;

/**
 * 是否过期
 */
public enum StudentExpired {
	Y("Y", 1, "是"),
	N("N", 0, "否");

	private String name;

	private int code;

	private String desc;

	private StudentExpired(final String name, final int code, final String desc) {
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
