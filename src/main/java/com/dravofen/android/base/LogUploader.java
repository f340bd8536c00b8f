/*
 * Posts the whole content of one file as a UTF-8 plain-text body to the server's /comm/uploadLog
 * path, and throws unless the reply status is exactly 200. The address comes from AppContext, so
 * schoolUrl must be set first.
 */
package com.dravofen.android.base;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.FileUtil;

/**
 * 把一个日志文件上传到驾校服务器。
 */
public class LogUploader {

	public static void upload(File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(AppContext.getServerAddress() + "/comm/uploadLog")
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(FileUtil.readBytes(file));
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("upload failed: " + conn.getResponseCode());
		}
		conn.disconnect();
	}
}
