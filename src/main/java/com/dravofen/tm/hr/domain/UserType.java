/*
 * Lists the kinds of user account, each with a name, a numeric code and a display description;
 * codes are not consecutive (1 to 4, then 10, 66, 88, 99), so ordinal() cannot stand in for code.
 */
package com.dravofen.tm.hr.domain;

import java.util.ArrayList;

/**
 * 用户类型
 */
public enum UserType {
	Admin("Admin", 1, "管理员"),
	Member("Member", 2, "会员"),
	Coach("Coach", 3, "教练"),
	Staff("Staff", 4, "普通员工"),
	Agent("Agent", 10, "线下代理"),
	Channel("Channel", 66, "线上渠道"),
	SysAdmin("SysAdmin", 88, "系统管理员"),
	Other("Other", 99, "其他");

	private String name;

	private int code;

	private String desc;

	private UserType(final String name, final int code, final String desc) {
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

	/**
	 * Returns only the descriptions, in declaration order, so index 0 is Admin's and index 7 is
	 * Other's; a new list is built on each call.
	 */
	public static ArrayList<String> toArrayList() {
		ArrayList<String> list = new ArrayList<String>();
		for (UserType type : UserType.values()) {
			list.add(type.getDesc());
		}
		return list;
	}
}
