/*
 * Maps the lower-cased Build.MANUFACTURER to a system name by substring match, checked in order. A
 * maker that matches none, or a null value, yields "Android".
 */
package unnamed;

import android.os.Build;

/**
 * 手机系统（ROM）名称。
 */
public class RomUtil {

	public static String getRomName() {
		String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
		// Honor devices are grouped with Huawei, so both give EMUI.
		if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
			return "EMUI";
		} else if (manufacturer.contains("xiaomi")) {
			return "MIUI";
		} else if (manufacturer.contains("oppo")) {
			return "ColorOS";
		} else if (manufacturer.contains("vivo")) {
			return "FuntouchOS";
		}
		return "Android";
	}
}
