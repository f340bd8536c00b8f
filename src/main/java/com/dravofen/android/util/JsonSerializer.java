/*
 * Turns an object into JSON text through fastjson, with the same call that JSONUtil.toJson makes.
 */
package com.dravofen.android.util;

import com.alibaba.fastjson.JSON;

/**
 * 对象转 JSON 文本。
 */
public class JsonSerializer {

	public static String serialize(Object object) {
		return JSON.toJSONString(object);
	}
}
