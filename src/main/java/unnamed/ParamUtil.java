package unnamed;

/**
 * 参数转换。
 */
public class ParamUtil {

	/** 转成整数，为空或不是数字时返回默认值 */
	public static int parseInt(String value, int defValue) {
		if (value == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
