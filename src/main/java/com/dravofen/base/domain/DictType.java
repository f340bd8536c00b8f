/*
 * Serializable type with only a no-argument constructor and no state.
 */
package com.dravofen.base.domain;

import java.io.Serializable;

/**
 * 字典分组
 */
public class DictType implements Serializable {

	public DictType() {

	}
}
