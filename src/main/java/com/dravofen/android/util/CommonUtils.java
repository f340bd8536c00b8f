/*
 * Parses a trimmed integer and returns defValue on any failure: " 12 " gives 12, while null, "1.5"
 * or "3000000000", which overflows int, all give defValue.
 */
package com.dravofen.android.util;

/**
 * 常用转换。
 */
public class CommonUtils {

	/** 转成整数，不是数字时返回默认值 */
	public static int toInt(String s, int defValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}
