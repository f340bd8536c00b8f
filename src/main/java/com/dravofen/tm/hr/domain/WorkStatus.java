/*
 * Lists an employee's two employment states, with codes 1 and 2, each carrying a name equal to its
 * constant and a display description.
 */
package com.dravofen.tm.hr.domain;

/**
 * 在职状态
 */
public enum WorkStatus {
	Normal("Normal", 1, "在职"),
	Leave("Leave", 2, "离职");

	private String name;

	private int code;

	private String desc;

	private WorkStatus(final String name, final int code, final String desc) {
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
