package unnamed;

import java.util.Map;

/**
 * 登录后从驾校服务器取得的会话参数。
 */
public class SessionManager {

	private static Map<String, String> params;

	/** 参数，尚未取得时为 null */
	public static Map<String, String> getParams() {
		return params;
	}

	public static String getString(String key, String defValue) {
		if (params == null || params.get(key) == null) {
			return defValue;
		}
		return params.get(key);
	}

	public static void clear() {
		params = null;
	}
}
