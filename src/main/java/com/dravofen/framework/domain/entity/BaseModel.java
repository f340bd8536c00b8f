package com.dravofen.framework.domain.entity;

import com.dravofen.android.util.JsonSerializer;

/**
 * Shared base for models. The JSON text comes from JsonSerializer applied to the runtime object.
 */
public abstract class BaseModel implements Model {
    /**
	 * 将当前对象序列化为 JSON 字符串
	 *
	 * @return JSON 字符串
	 */
	public String toJsonString(){
		return JsonSerializer.serialize(this);
	}
}
