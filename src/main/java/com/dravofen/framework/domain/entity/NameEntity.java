/*
 * Extends the identity contract with a name getter and setter.
 */
package com.dravofen.framework.domain.entity;

import com.dravofen.framework.domain.identity.IdentityEntity;

/**
 * 名称实体接口
 */
public interface NameEntity extends IdentityEntity {

	String getName();

	void setName(String name);
}
