/*
 * Study stages NONE and K1 to K4, whose codes 0 to 4 equal the digit in each name; NONE at 0 is
 * labelled as not started.
 */
package com.dravofen.tm.base;

/**
 * 学习进度
 */
public enum StudyProgress {
	NONE("NONE", 0, "未开始"),
	K1("K1", 1, "科目一"),
	K2("K2", 2, "科目二"),
	K3("K3", 3, "科目三"),
	K4("K4", 4, "科目四");

	private String name;

	private int code;

	private String desc;

	private StudyProgress(final String name, final int code, final String desc) {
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
