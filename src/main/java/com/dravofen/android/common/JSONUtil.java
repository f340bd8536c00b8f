/*
 * Passes straight through to fastjson, parsing text into an instance of a given class and writing
 * an object as JSON text.
 */
package com.dravofen.android.common;

import com.alibaba.fastjson.JSON;

/**
 * JSON 文本与对象互转。
 */
public class JSONUtil {

	public static <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	public static String toJson(Object object) {
		return JSON.toJSONString(object);
	}
}
