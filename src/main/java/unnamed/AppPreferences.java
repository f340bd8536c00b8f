/*
 * Opens the app-private shared preferences file "share"; every caller gets the same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用共享设置（share）：会话、登录历史、策略同意等。
 */
public class AppPreferences {

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("share", Context.MODE_PRIVATE);
	}
}
