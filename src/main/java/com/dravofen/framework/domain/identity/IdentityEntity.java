/*
 * Contract for entities with an id, owning company, version, operator and operation time, plus
 * paging by begin and end row numbers and hooks for copying and for choosing properties to exclude
 * from reads or force into updates. Implementers supply all behavior.
 */
package com.dravofen.framework.domain.identity;

import com.dravofen.framework.domain.entity.Model;

import java.util.List;

/**
 * 标识实体接口
 */
public interface IdentityEntity extends Model {

	String getId();

	void setId(String id);

	String getCompanyId();

	void setCompanyId(String companyId);

	Integer getVersion();

	void setVersion(Integer version);

	String getOperator();

	void setOperator(String operator);

	String getOperateTime();

	void setOperateTime(String operateTime);

	/**
	 * Order-by can only be set; no getter is declared.
	 */
	void setOrderBy(String orderBy);

	Integer getBeginRowNumber();

	void setBeginRowNumber(Integer beginRowNumber);

	Integer getEndRowNumber();

	void setEndRowNumber(Integer endRowNumber);

	boolean isEntityCopy();

	List<String> readExcludePropertys();

	List<String> mustUpdatePropertys();

	void setChangePropNames(String[] changePropNames);

	Object deepClone();
}
