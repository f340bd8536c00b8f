/*
 * Builds a paged query on top of RequestBuilder: each setter stores one named extra parameter,
 * setData sets the body, and send posts to the business service with the session key. Paging is
 * given as a zero-based offset and stored as a one-based start row.
 */
package com.dravofen.android.util;

import com.dravofen.android.base.AppException;

import unnamed.RequestBuilder;

/**
 * 分页的业务请求（旧接口）：带客户端、公司、驾校、分校与用户名，按偏移量分页。
 */
public class MobileRequest extends RequestBuilder {

	public MobileRequest(String code) {
		super(code);
	}

	public void setClientId(String clientId) {
		getExtraParams().put("clientId", clientId);
	}

	public void setCompanyId(String companyId) {
		getExtraParams().put("companyId", companyId);
	}

	public void setSchoolId(String schoolId) {
		getExtraParams().put("schoolId", schoolId);
	}

	public void setBranchId(String branchId) {
		getExtraParams().put("branchId", branchId);
	}

	public void setUserName(String userName) {
		getExtraParams().put("userName", userName);
	}

	public void setData(String data) {
		setBody(data);
	}

	/** 跳过的记录数（从 0 起）；服务的 startRow 从 1 起 */
	public void setPageOffset(int pageOffset) {
		// Offset 0 becomes startRow 1, and offset 20, skipping two pages of ten, becomes 21.
		setStartRow(pageOffset + 1);
	}

	/** 提交到驾校服务器 server 的业务服务，token 为会话密钥 */
	public String send(String server, String token) throws AppException {
		// With server equal to AppContext.schoolUrl this is the same address
		// AppContext.getServiceUrl returns.
		return execute(server + "/comm/busService", token);
	}
}
