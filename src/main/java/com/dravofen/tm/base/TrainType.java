/*
 * Two class types, PT with code 1 and VIP with code 2, each with a name matching its constant and
 * a Chinese label.
 */
package com.dravofen.tm.base;

/**
 * 培训类型
 */
public enum TrainType {
	PT("PT", 1, "普通班"),
	VIP("VIP", 2, "VIP班");

	private String name;

	private int code;

	private String desc;

	private TrainType(final String name, final int code, final String desc) {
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
