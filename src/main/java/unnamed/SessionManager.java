/*
 * Holds the session parameters as a volatile static map that loadParams refills in the background.
 * loadParams sets the map to null at once and assigns a new one when the request finishes. Readers
 * therefore see null while loading and a complete map afterwards, which is empty when the request
 * fails.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.dravofen.android.base.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录后从驾校服务器取得的会话参数。
 */
public class SessionManager {

	private static volatile Map<String, String> params;

	/** 参数，尚未取得时为 null */
	public static Map<String, String> getParams() {
		return params;
	}

	public static String getString(String key, String defValue) {
		// A key present with a null value also yields defValue.
		if (params == null || params.get(key) == null) {
			return defValue;
		}
		return params.get(key);
	}

	/** 在工作线程上从驾校服务器取会话参数（名称与值）；取不到时为空表 */
	public static void loadParams() {
		// Set to null first so that callers can tell a load is in progress.
		params = null;
		new TaskExecutor().getExecutor().execute(() -> {
			Map<String, String> loaded = new HashMap<String, String>();
			try {
				RequestBuilder builder = new RequestBuilder("1004");
				builder.setMethod("queryParams");
				String retval = builder.execute(AppContext.getServiceUrl(), AppContext.authInfo);
				for (JSONObject item : ResponseParser.parseList(retval, JSONObject.class)) {
					// When several items share a name, the last value wins.
					loaded.put(item.getString("name"), item.getString("value"));
				}
			} catch (Exception e) {
				LogUtil.error("SessionManager", e);
			}
			params = loaded;
		});
	}

	public static void clear() {
		params = null;
	}
}
