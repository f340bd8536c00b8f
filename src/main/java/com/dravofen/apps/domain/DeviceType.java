/*
 * Lists client device kinds, each with a name, a numeric code and a description, and maps an
 * integer code back to its constant.
 */
package com.dravofen.apps.domain;

public enum DeviceType {
	empty("empty", 0, "none"), browser("browser", 1, "浏览器"), pc("pc", 2, "PC设备"), android(
			"android", 3, "Andriod设备"), ios("ios", 4, "iOS设备"), win_phone("win_phone", 5, "Windows Phone设备");

	/**
	 * 设备类型名称
	 */
	private String name;

	/**
	 * 设备类型代码
	 */
	private int code;

	/**
	 * 描述
	 */
	private String desc;

	private DeviceType(final String name, final int code, final String desc) {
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

	public static DeviceType getDeviceType(final int code) {
		// The scan over values() starts from empty, so an unknown code such as 9 returns empty and
		// the result is never null.
		DeviceType type = DeviceType.empty;
		DeviceType[] modelTypes = DeviceType.values();
		for (DeviceType modelType : modelTypes) {
			if (modelType.getCode() == code) {
				type = modelType;
				break;
			}
		}
		return type;
	}

}
