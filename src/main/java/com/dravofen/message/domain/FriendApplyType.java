/*
 * Friend request kinds with one lower-case constant, person with code 1 and label "个人"; its name
 * field matches the constant.
 */
package com.dravofen.message.domain;

/**
 * 好友申请类型
 */
public enum FriendApplyType {
	person("person", 1, "个人");

	private String name;

	private int code;

	private String desc;

	private FriendApplyType(final String name, final int code, final String desc) {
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
