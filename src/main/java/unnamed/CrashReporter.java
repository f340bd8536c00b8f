package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting SDK, which can't be had here: it only notes that reporting
 * was started for the given app id.
 */
public class CrashReporter {

	public static void init(Context context, String appId, boolean debug) {
		Log.i("CrashReporter", "crash reporting started for " + appId);
	}
}
