package com.dravofen.framework.domain.entity;

import com.dravofen.framework.domain.identity.IdentityEntity;

/**
 * 无限制扩展属性接口
 */
public interface PropertyUnlimitedExtEntity extends IdentityEntity {

	
}
