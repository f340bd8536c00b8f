/*
 * Opens system settings screens by trying intent actions in order and stopping at the first one
 * that starts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * 打开系统设置中的权限/安全页面。
 */
public class PermissionSettingsHelper {

	/** 打开录入指纹的设置页；没有时打开安全设置，再没有时打开设置首页 */
	public static void openFingerprintSettings(Context context) {
		// The fingerprint enrollment action is tried only on Android 9 (API 28) and later; older
		// versions start from security settings.
		String[] actions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				? new String[] {Settings.ACTION_FINGERPRINT_ENROLL, Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_SETTINGS}
				: new String[] {Settings.ACTION_SECURITY_SETTINGS, Settings.ACTION_SETTINGS};
		for (String action : actions) {
			Intent intent = new Intent(action);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
				return;
			} catch (Exception e) {
				// When every action fails, each failure is logged and no screen opens.
				LogUtil.error("PermissionSettingsHelper", e);
			}
		}
	}
}
