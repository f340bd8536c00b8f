/*
 * Two genders as lower-case constants, male with code 1 and female with code 2, labelled "男" and
 * "女"; no lookup is provided.
 */
package com.dravofen.model;

/**
 * 性别
 */
public enum GenderType {
	male("male", 1, "男"),
	female("female", 2, "女");

	private String name;

	private int code;

	private String desc;

	private GenderType(final String name, final int code, final String desc) {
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
