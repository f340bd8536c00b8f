/*
 * Customer states YX with code 10 and CJ with code 20, with a lookup that accepts either the label
 * or the name.
 */
package com.dravofen.tm.crm.domain;

/**
 * 客户状态
 */
public enum CustomerStatus {
	YX("YX", 10, "意向"),
	CJ("CJ", 20, "成交");

	private String name;

	private int code;

	private String desc;

	private CustomerStatus(final String name, final int code, final String desc) {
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
	 * Label is checked before name, and both must match exactly: "意向" and "YX" give YX, while "yx"
	 * or null give null.
	 */
	public static CustomerStatus getStatus(final String value) {
		for (CustomerStatus status : CustomerStatus.values()) {
			if (status.getDesc().equals(value) || status.getName().equals(value)) {
				return status;
			}
		}
		return null;
	}
}
