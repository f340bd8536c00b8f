/*
 * Two visibility levels, PRIVATE with code 1 and PUBLIC with code 2, each with a name matching its
 * constant and a Chinese label.
 */
package com.dravofen.model;

/**
 * 可见范围
 */
public enum SecurityLevel {
	PRIVATE("PRIVATE", 1, "私有"),
	PUBLIC("PUBLIC", 2, "公开");

	private String name;

	private int code;

	private String desc;

	private SecurityLevel(final String name, final int code, final String desc) {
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
