package com.dravofen.framework.domain.entity;

/**
 * 关系实体接口。本接口用于建立两独立实体之间的关系的节点实体
 */
public interface RelationEntity extends NameEntity {
	
}
