/*
 * Reads a server-sent flag from the session. A missing key gives defValue, and any text other than
 * "true", in any case, gives false.
 */
package com.fendarix.wyapps.agent.utils;

/**
 * 服务器下发的应用开关（如 ForcedChangePWD），取自登录后的会话参数。
 */
public class SettingsStore {

	public static boolean getBoolean(String key, boolean defValue) {
		String value = unnamed.SessionManager.getString(key, null);
		return value == null ? defValue : Boolean.parseBoolean(value);
	}
}
