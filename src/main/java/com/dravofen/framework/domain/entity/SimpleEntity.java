/*
 * Adds a name and a lazily created list of extension properties to an identity, along with lookups
 * that filter that list by name, type and use range. Single-result lookups return the first match
 * in list order, or null if none matches. List lookups return a new list, which is empty when
 * nothing matches. Two flags record whether extension properties are read for queries (on by
 * default) and for paging (off by default).
 */
package com.dravofen.framework.domain.entity;

import com.dravofen.base.domain.EntityPropertyExt;
import com.dravofen.framework.domain.identity.Identity;

import java.util.ArrayList;
import java.util.List;

public class SimpleEntity extends Identity implements NameEntity,
		PropertyUnlimitedExtEntity {

	private boolean readExtPropertyByQuery = true;

	private boolean readExtPropertyByPaging = false;

	private String name;

	private List<EntityPropertyExt> propertyExtList;

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public boolean isReadExtPropertyByQuery() {
		return readExtPropertyByQuery;
	}

	public void setReadExtPropertyByQuery(boolean readExtPropertyByQuery) {
		this.readExtPropertyByQuery = readExtPropertyByQuery;
	}
	
	public boolean isReadExtPropertyByPaging() {
		return readExtPropertyByPaging;
	}

	public void setReadExtPropertyByPaging(boolean readExtPropertyByPaging) {
		this.readExtPropertyByPaging = readExtPropertyByPaging;
	}

	public List<EntityPropertyExt> getPropertyExtList() {
		// 集合为空时创建一个新的列表
		if (propertyExtList == null) {
			propertyExtList = new ArrayList<EntityPropertyExt>();
		}
		return propertyExtList;
	}

	/**
	 * A list set here is returned by getPropertyExtList as it is, and setting null makes the next
	 * get create a fresh empty list.
	 */
	public void setPropertyExtList(List<EntityPropertyExt> propertyExtList) {
		this.propertyExtList = propertyExtList;
	}

	/**
	 * 根据名称获取单个扩展属性
	 * 
	 * @param name
	 * @return
	 */
	public EntityPropertyExt getExtProperty(String name) {
		EntityPropertyExt ext = null;
		for (EntityPropertyExt prop : this.getPropertyExtList()) {
			// The comparison calls equals on each stored name, so a null argument matches nothing,
			// and each stored property is expected to have a non-null name.
			if (prop.getName().equals(name)) {
				ext = prop;
				break;
			}
		}
		return ext;
	}

	/**
	 * 据使用范围属性值获取扩展属性集合
	 * 
	 * @param useRange
	 * @return
	 */
	public List<EntityPropertyExt> getExtPropertyByUseRange(String useRange) {
		List<EntityPropertyExt> extProperties = new ArrayList<EntityPropertyExt>();
		for (EntityPropertyExt prop : getPropertyExtList()) {
			// Properties without a use range are skipped, so passing null returns an empty list
			// rather than the properties that lack a range.
			if(prop.getUseRange() != null && prop.getUseRange().equals(useRange)) {
				extProperties.add(prop);
			}
		}
		return extProperties;
	}

	/**
	 * 据类型属性值获取扩展属性
	 * 
	 * @param type
	 * @return
	 */
	public List<EntityPropertyExt> getExtPropertyByType(String type) {
		List<EntityPropertyExt> extProperties = new ArrayList<EntityPropertyExt>();
		for (EntityPropertyExt prop : getPropertyExtList()) {
			// The same null rule applies as in the use-range filter: a null type yields an empty
			// list.
			if(prop.getType() != null && prop.getType().equals(type)) {
				extProperties.add(prop);
			}
		}
		return extProperties;
	}

	/**
	 * 据名称及值使用范围获取扩展属性
	 * 
	 * @param name
	 * @param useRange
	 * @return
	 */
	public EntityPropertyExt getExtPropertyByUseRange(String name,
			String useRange) {
		EntityPropertyExt result = null;
		for (EntityPropertyExt prop : getPropertyExtList()) {
			// Both the name and the use range must match, and the first hit wins. For example,
			// with two entries named x with ranges a and b, asking for x and b returns the second.
			if ((prop.getName().equals(name)) && (prop.getUseRange() != null) && prop.getUseRange().equals(useRange)) {
				result = prop;
				break;
			}
		}
		return result;
	}

	/**
	 * 据名称及值类型获取扩展属性
	 * 
	 * @param name
	 * @param type
	 * @return
	 */
	public EntityPropertyExt getExtPropertyByType(String name, String type) {
		EntityPropertyExt result = null;
		for (EntityPropertyExt prop : getPropertyExtList()) {
			if ((prop.getName().equals(name)) && (prop.getType() != null) && prop.getType().equals(type)) {
				result = prop;
				break;
			}
		}
		return result;
	}

	/**
	 * 获取扩展属性
	 * 
	 * @param name
	 * @param type
	 * @param useRange
	 * @return
	 */
	public EntityPropertyExt getExtProperty(String name, String type,
			String useRange) {
		EntityPropertyExt result = null;
		for (EntityPropertyExt prop : getPropertyExtList()) {
			// All three values must match, and stored null types or ranges are skipped first, so a
			// null type or range argument never matches.
			if ((prop.getName().equals(name)) && (prop.getType() != null) && prop.getType().equals(type)
					&& (prop.getUseRange() != null) && prop.getUseRange().equals(useRange)) {
				result = prop;
				break;
			}
		}
		return result;
	}
}
