/*
 * Two agent identity kinds with codes 10 and 66, which are not consecutive, so checks by code must
 * use these exact values; no lookup method is provided.
 */
package com.dravofen.common;

/**
 * 代理人身份类型
 */
public enum IdentityType {
	OFFLINE("OFFLINE", 10, "线下代理"),
	ONLINE("ONLINE", 66, "线上渠道");

	private String name;

	private int code;

	private String desc;

	private IdentityType(final String name, final int code, final String desc) {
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
