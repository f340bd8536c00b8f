/*
 * Serializable employee bean with id, system account, a WeChat QR code string, work status, name
 * and mobile; accessors store and return values as given, and each field is null until set.
 */
package com.dravofen.tm.hr.domain;

import java.io.Serializable;

/**
 * 员工
 */
public class Employee implements Serializable {

	private String id;

	private String sysAccount;

	private String weChatQRCode;

	/**
	 * Typed by WorkStatus from this package; null until set.
	 */
	private WorkStatus status;

	private String name;

	private String mobile;

	public Employee() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSysAccount() {
		return sysAccount;
	}

	public void setSysAccount(String sysAccount) {
		this.sysAccount = sysAccount;
	}

	public String getWeChatQRCode() {
		return weChatQRCode;
	}

	public void setWeChatQRCode(String weChatQRCode) {
		this.weChatQRCode = weChatQRCode;
	}

	public WorkStatus getStatus() {
		return status;
	}

	public void setStatus(WorkStatus status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
