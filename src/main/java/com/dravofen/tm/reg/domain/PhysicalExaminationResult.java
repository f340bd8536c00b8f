/*
 * Lists the two medical examination outcomes, each with a name equal to its constant, a code and a
 * display description; codes are 1 then 0, so ordinal() does not match code.
 */
package com.dravofen.tm.reg.domain;

/**
 * 体检结果
 */
public enum PhysicalExaminationResult {
	HG("HG", 1, "合格"),
	BHG("BHG", 0, "不合格");

	private String name;

	private int code;

	private String desc;

	private PhysicalExaminationResult(final String name, final int code, final String desc) {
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
