/*
 * Turns the login-history map into JSON text with fastjson and back again; decode never returns
 * null.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dravofen.common.LoginInfo;

import java.util.HashMap;

/**
 * 登录历史（键为 "驾校编码,用户名"）与 JSON 文本互转。
 */
public class HistoryCodec {

	public static String encode(HashMap<String, LoginInfo> history) {
		return JSON.toJSONString(history);
	}

	/** 文本为空或不是对象时返回空表 */
	public static HashMap<String, LoginInfo> decode(String text) {
		try {
			// The anonymous TypeReference subclass keeps the generic type, so the map values are
			// built as LoginInfo rather than left as generic JSON objects.
			HashMap<String, LoginInfo> history = JSON.parseObject(text,
					new TypeReference<HashMap<String, LoginInfo>>() {
					});
			if (history != null) {
				return history;
			}
		} catch (Exception e) {
			LogUtil.error("HistoryCodec", e);
		}
		return new HashMap<String, LoginInfo>();
	}
}
