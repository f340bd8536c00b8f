/*
 * Sends a password change to the server through RequestBuilder, with the signed-in user's id and
 * auth info, and returns the reply unparsed. Any failure is thrown to the caller.
 */
package com.fendarix.wyapps.agent.utils;

import com.dravofen.android.base.AppContext;

import unnamed.RequestBuilder;

/**
 * 直接向驾校服务器发的请求。
 */
public class HttpRequester {

	/** 修改当前用户的登录密码，返回服务器的回复（"OK:..." 为成功） */
	public static String changePassword(String newPassword) throws Exception {
		RequestBuilder builder = new RequestBuilder("1003");
		builder.setMethod("uploadXMLData");
		builder.setOperation("update");
		builder.setUserId(AppContext.userId);
		builder.getExtraParams().put("newPassword", newPassword);
		return builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
	}
}
