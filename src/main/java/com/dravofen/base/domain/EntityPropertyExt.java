/*
 * Serializable bean holding a name, a use range and a type as free strings; each is null until set
 * and the accessors do no checking.
 */
package com.dravofen.base.domain;

import java.io.Serializable;

/**
 * 实体扩展属性
 */
public class EntityPropertyExt implements Serializable {

	private String name;

	private String useRange;

	private String type;

	public EntityPropertyExt() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUseRange() {
		return useRange;
	}

	public void setUseRange(String useRange) {
		this.useRange = useRange;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
