/*
 * Lists the two driving licence application kinds, each with a name equal to its constant, a
 * numeric code (1 and 2 in declaration order) and a display description.
 */
package com.dravofen.tm.reg.domain;

/**
 * 业务种类
 */
public enum DriverLicenseApplyType {
	CL("CL", 1, "初领"),
	ZJ("ZJ", 2, "增驾");

	private String name;

	private int code;

	private String desc;

	private DriverLicenseApplyType(final String name, final int code, final String desc) {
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
