/*
 * Two trainee kinds, ZY with code 1 and GK with code 2, each with a name matching its constant and
 * a Chinese label.
 */
package com.dravofen.tm.base;

/**
 * 学员类别
 */
public enum TrainKind {
	ZY("ZY", 1, "自营"),
	GK("GK", 2, "挂靠");

	private String name;

	private int code;

	private String desc;

	private TrainKind(final String name, final int code, final String desc) {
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
