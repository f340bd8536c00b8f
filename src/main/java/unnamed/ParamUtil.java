/*
 * Converts strings or arbitrary objects to int by delegating to CommonUtils.toInt with a default
 * supplied by the caller.
 */
package unnamed;

import com.dravofen.android.util.CommonUtils;

/**
 * 参数转换。
 */
public class ParamUtil {

	/** 转成整数，为空或不是数字时返回默认值 */
	public static int parseInt(String value, int defValue) {
		return CommonUtils.toInt(value, defValue);
	}

	/** 参数（如 Intent 的附加值）转成整数，为空或不是数字时返回默认值 */
	public static int getInt(Object value, int defValue) {
		// A non-null object goes through toString, so an Integer 5 becomes "5" and then 5.
		return parseInt(value == null ? null : value.toString(), defValue);
	}
}
