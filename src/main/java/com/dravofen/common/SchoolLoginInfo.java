/*
 * Adds setPassword, which stores into the inherited userPwd so getUserPwd returns it.
 */
package com.dravofen.common;

/**
 * 驾校登录信息（旧版名称，与 LoginInfo 相同）。
 */
public class SchoolLoginInfo extends LoginInfo {

	public void setPassword(String password) {
		setUserPwd(password);
	}
}
