/*
 * Yes and no, with Y coded 1 and N coded 0 so the code reads as a boolean flag, plus a lookup by
 * Chinese label.
 */
package com.dravofen.model;

/**
 * 是否
 */
public enum YesNoType {
	Y("Y", 1, "是"),
	N("N", 0, "否");

	private String name;

	private int code;

	private String desc;

	private YesNoType(final String name, final int code, final String desc) {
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
	 * Only the label is matched: "是" gives Y, while "Y", "N" or null give null.
	 */
	public static YesNoType getTypeByDesc(final String desc) {
		for (YesNoType type : YesNoType.values()) {
			if (type.getDesc().equals(desc)) {
				return type;
			}
		}
		return null;
	}
}
