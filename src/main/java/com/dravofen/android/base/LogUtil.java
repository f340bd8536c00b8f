/*
 * Writes info and error lines under one fixed tag through the Android log; a null message is
 * logged as "null" and a null throwable is skipped.
 */
package com.dravofen.android.base;

import android.util.Log;

/**
 * 框架日志。
 */
public class LogUtil {

	private static final String TAG = "dravofen";

	public static void logMessage(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void logThrowable(Throwable e) {
		if (e != null) {
			Log.e(TAG, String.valueOf(e.getMessage()), e);
		}
	}
}
