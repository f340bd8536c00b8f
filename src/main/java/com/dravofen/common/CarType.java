/*
 * Licence classes, each with a name matching its constant, a code from 1 to 15 in declaration
 * order and a Chinese label; all names can be listed and one looked up by name or label.
 */
package com.dravofen.common;

import java.util.ArrayList;

/**
 * 准驾车型
 */
public enum CarType {
	A1("A1", 1, "大型客车"),
	A2("A2", 2, "牵引车"),
	A3("A3", 3, "城市公交车"),
	B1("B1", 4, "中型客车"),
	B2("B2", 5, "大型货车"),
	C1("C1", 6, "小型汽车"),
	C2("C2", 7, "小型自动挡汽车"),
	C3("C3", 8, "低速载货汽车"),
	C4("C4", 9, "三轮汽车"),
	D("D", 10, "普通三轮摩托车"),
	E("E", 11, "普通二轮摩托车"),
	F("F", 12, "轻便摩托车"),
	M("M", 13, "轮式自行机械车"),
	N("N", 14, "无轨电车"),
	P("P", 15, "有轨电车");

	private String name;

	private int code;

	private String desc;

	private CarType(final String name, final int code, final String desc) {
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
	 * Names come out in declaration order, A1 first and P last.
	 */
	public static ArrayList<String> toListString() {
		ArrayList<String> list = new ArrayList<String>();
		for (CarType type : CarType.values()) {
			list.add(type.getName());
		}
		return list;
	}

	/**
	 * Matches either form case-sensitively: "C1" and "小型汽车" both give C1, while "c1", an unknown
	 * value or null give null.
	 */
	public static CarType getCarType(final String value) {
		for (CarType type : CarType.values()) {
			if (type.getName().equals(value) || type.getDesc().equals(value)) {
				return type;
			}
		}
		return null;
	}
}
