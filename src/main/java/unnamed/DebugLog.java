/*
 * Sends a message to logcat at debug level under one fixed tag.
 */
package unnamed;

import android.util.Log;

/**
 * 调试日志。
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
