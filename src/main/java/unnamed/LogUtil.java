package unnamed;

import android.util.Log;

/**
 * 应用日志。
 */
public class LogUtil {

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e != null ? e.getMessage() : null), e);
	}
}
