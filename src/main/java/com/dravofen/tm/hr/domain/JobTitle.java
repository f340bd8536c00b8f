/*
 * Lists the job titles an employee can hold, each with a name equal to its constant, a numeric
 * code starting at 1 and a display description.
 */
package com.dravofen.tm.hr.domain;

/**
 * 职务
 */
public enum JobTitle {
	Coach("Coach", 1, "教练"),
	Staff("Staff", 2, "普通员工");

	private String name;

	private int code;

	private String desc;

	private JobTitle(final String name, final int code, final String desc) {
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
