/*
 * Parses a query reply into a CallbackResult whose items stay raw JSON strings, using the
 * inherited parseResult; the superclass is named in full because it shares this class's simple
 * name.
 */
package com.dravofen.android.util;

import com.dravofen.android.base.AppException;
import com.dravofen.android.base.CallbackResult;

/**
 * 解析查询的应答（旧接口）：每条记录为一段 JSON 文本。
 */
public class ResponseParser extends unnamed.ResponseParser {

	public static CallbackResult<String> parse(String text) throws AppException {
		return parseResult(text, String.class);
	}
}
