/*
 * Builds a business request on top of RequestBuilder, storing app name, device, version and user
 * name as extra parameters and the data as the body; send rewrites the server's reply into the
 * code-and-message form described below.
 */
package com.dravofen.android.util;

import com.dravofen.android.base.AppException;

import unnamed.RequestBuilder;

/**
 * 一次业务请求（旧接口）：带应用名、设备、版本与用户名，数据作为请求体提交。
 * 应答按旧格式返回：成功为 "00,信息"，失败为 "01,信息"。
 */
public class ServiceRequest extends RequestBuilder {

	public ServiceRequest(String code) {
		super(code);
	}

	public void setAppName(String appName) {
		getExtraParams().put("appName", appName);
	}

	public void setDeviceId(String deviceId) {
		getExtraParams().put("deviceId", deviceId);
	}

	public void setVersion(String version) {
		getExtraParams().put("version", version);
	}

	public void setUserName(String userName) {
		getExtraParams().put("userName", userName);
	}

	public void setData(String data) {
		setBody(data);
	}

	/**
	 * 提交到 url（业务服务地址），key 为会话密钥。服务器的写操作应答以 "OK" 开头表示成功。
	 */
	public String send(String url, String key) throws AppException {
		String reply = execute(url, key);
		// "OK:saved" becomes "00,saved", a bare "OK" becomes "00,", and any other reply such as
		// "ERR" becomes "01,ERR"; only one colon directly after OK is dropped.
		if (reply.startsWith("OK")) {
			return "00," + reply.substring(2).replaceFirst("^:", "");
		}
		return "01," + reply;
	}
}
