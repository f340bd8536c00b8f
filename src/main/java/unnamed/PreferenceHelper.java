/*
 * Returns the app-private SharedPreferences file named userInfo; callers read and write keys on it
 * directly.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户设置（userInfo）：首次启动、上次的驾校与账号、声音、指纹等。
 */
public class PreferenceHelper {

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}
}
