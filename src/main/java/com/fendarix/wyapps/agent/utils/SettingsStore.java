package com.fendarix.wyapps.agent.utils;

import unnamed.PreferenceHelper;

/**
 * 用户设置的开关，从用户设置（userInfo）中读取。
 */
public class SettingsStore {

	/** 开关 key 的值，没有设置时返回默认值 */
	public static boolean getBoolean(String key, boolean defValue) {
		if (AgentApplication.getGlobalContext() == null) {
			return defValue;
		}
		return PreferenceHelper.getPreferences(AgentApplication.getGlobalContext()).getBoolean(key, defValue);
	}
}
