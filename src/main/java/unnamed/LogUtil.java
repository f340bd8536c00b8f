/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null" instead of
 * passing null.
 */
package unnamed;

import android.util.Log;

/**
 * 应用日志。
 */
public class LogUtil {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e != null ? e.getMessage() : null), e);
	}
}
