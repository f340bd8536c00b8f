/*
 * Holds a system dictionary entry as a tree node that also carries its dictionary group, a system
 * flag, the operator and the last update text. The parent link is stored here, and setParent
 * ignores its argument, so the tree base's moveTo changes the parent only through setNewParent.
 */
package com.dravofen.base.domain;

import com.dravofen.framework.domain.entity.NameEntity;
import com.dravofen.framework.domain.tree.EntityTreeNode;

import java.util.List;

/**
 * 系统字典
 */
public class Dictionary extends EntityTreeNode<Dictionary> {

	private List<Object> extPropertys;

	/**
	 * 父系统字典
	 */
	private Dictionary parent = null;

	// 所属字典分组
	private DictType dictType;

	private boolean sysDict = false;

	/**
	 * 操作者
	 */
	private String operator;

	/**
	 * 最后更新时间
	 */
	private String updateDate;

	public Dictionary() {

	}

	/**
	 * Copies only the id and name from the given entity and starts with an empty DictType, so an
	 * entry built this way begins with a non-null group.
	 */
	public Dictionary(NameEntity entity) {
		dictType = new DictType();
		this.setId(entity.getId());
		this.setName(entity.getName());
	}

	public Dictionary getParent() {
		return parent;
	}

	@Override
	public void setParent(Dictionary parent) {
		// 父节点只能通过 setNewParent 修改
	}

	/**
	 * A null argument clears the parent, and any non-Dictionary argument is ignored, leaving the
	 * old parent in place.
	 */
	@Override
	public void setNewParent(Object parent) {
		if(parent == null) {
			this.parent = null;
		} else if (parent instanceof Dictionary) {
			this.parent = (Dictionary) parent;
		}
	}

	public DictType getDictType() {
		return dictType;
	}

	public void setDictType(DictType dictType) {
		this.dictType = dictType;
	}

	public boolean isSysDict() {
		return sysDict;
	}

	public void setSysDict(boolean sysDict) {
		this.sysDict = sysDict;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
}
