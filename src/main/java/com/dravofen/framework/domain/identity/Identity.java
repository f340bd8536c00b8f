/*
 * Base for identified entities that keeps the id, company, version, operator and operate time,
 * plus query-shaping values such as order, sort and a row window. Equals and hashCode are defined
 * by id. Each instance keeps its own list of property names to exclude, seeded from a shared
 * static list. The object copies itself through Java serialization.
 */
package com.dravofen.framework.domain.identity;

import com.dravofen.framework.domain.entity.BaseModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Identity Entity 接口描述
 * 
 */
@SuppressWarnings(value = { "serial", "rawtypes" })
public class Identity extends BaseModel implements IdentityEntity {

    // These shared defaults are copied into an instance's exclusion list the first time
    // readExcludePropertys is called. The list is public and mutable, so changes here reach only
    // instances whose list is not yet built.
    public static final List<String> excludePropertyList;
    static {
        // The capacity of 5 is only an initial size, and the list grows to hold all seventeen
        // names below.
        excludePropertyList = new ArrayList<String>(5);
        final String[] excluedes = { "log", "longId", "needUpdate", "entityCopy", "provider"
                                    ,"actionType","hyperlink","assigned","beginRowNumber","endRowNumber",
                                    "orderBy","excludeProperties","sqlQuery","version","operator"
                                   , "operateTime", "operateDate" };
        for (int i = 0; i < excluedes.length; i++) {
            excludePropertyList.add(excluedes[i]);
        }
    }

    private String id;
    private String companyId;
    private Integer version;
    private String operator;
    private String operateTime;
    private String actionType;
    
    private String orderBy;
    private String sort;
    private Integer beginRowNumber;
    private Integer endRowNumber;
    private boolean needUpdate = false;
    private boolean entityCopy = false;
    private List<String> excludeProperties;
    //更新属性数组
    private transient String[] changePropNames;
    //排除实体id
    private List<String> excludeIds;

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
    
    
    
    @Override
	public String getCompanyId() {
		return companyId;
	}

	@Override
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	@Override
    public Integer getVersion() {
        return this.version;
    }

    @Override
    public void setVersion(Integer version) {
        this.version = version;
    }

    @Override
    public String getOperator() {
        return operator;
    }

    @Override
    public void setOperator(String operator) {
        this.operator = operator;
    }

    @Override
    public String getOperateTime() {
        return operateTime;
    }
    
    // getOperateDate and setOperateDate are aliases that read and write the same operateTime field
    // as getOperateTime and setOperateTime.
    public String getOperateDate() {
        return operateTime;
    }

    @Override
    public void setOperateTime(String operateDate) {
        this.operateTime = operateDate;
    }
    
    public void setOperateDate(String operateDate) {
        this.operateTime = operateDate;
    }

    public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

    public String getOrderBy() {
        return orderBy;
    }

    @Override
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public Integer getBeginRowNumber() {
        return beginRowNumber;
    }

    @Override
    public void setBeginRowNumber(Integer beginRowNumber) {
        this.beginRowNumber = beginRowNumber;
    }

    @Override
    public Integer getEndRowNumber() {
        return endRowNumber;
    }

    @Override
    public void setEndRowNumber(Integer endRowNumber) {
        this.endRowNumber = endRowNumber;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Override
    public boolean isEntityCopy() {
        return this.entityCopy;
    }

    @Override
    public List<String> readExcludePropertys() {
        // The list is built on the first call as a copy of the shared defaults, so per-instance
        // additions never touch excludePropertyList. Because the field is not transient, deepClone
        // carries an already built list along.
        if (excludeProperties == null) {
            excludeProperties = new ArrayList<String>();
            excludeProperties.addAll(excludePropertyList);
        }
        return excludeProperties;
    }

    // Adding a name that is already present, whether a default or an added one, does nothing, so
    // the list holds no duplicates.
    public void addExcludeProperty(String pName) {
        if (!readExcludePropertys().contains(pName)) {
            readExcludePropertys().add(pName);
        }
    }

    @Override
    public List<String> mustUpdatePropertys() {
        // Returns Collections.emptyList, which is immutable, so callers cannot add to the result.
        return Collections.emptyList();
    }

	public List<String> getExcludeIds() {
		return excludeIds;
	}

	public void setExcludeIds(List<String> excludeIds) {
		this.excludeIds = excludeIds;
	}

	public String[] getChangePropNames() {
		return changePropNames;
	}

	// The array is transient, so it is dropped by deepClone, and a copy returns null from
	// getChangePropNames.
	@Override
	public void setChangePropNames(String[] changePropNames) {
		this.changePropNames = changePropNames;
	}

	@Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        // Any IdentityEntity with the same id is equal, whatever its concrete class. One without
        // an id yet equals only itself. Other objects fall back to Object.equals.
        if (obj == null) {
            isEquals = false;
        } else if (obj instanceof IdentityEntity) {
            IdentityEntity domain = (IdentityEntity) obj;
            isEquals = this.id == null ? this == obj : this.id.equals(domain.getId());
        } else {
            isEquals = super.equals(obj);
        }
        return isEquals;
    }

    @Override
    public int hashCode() {
        // This agrees with equals: with an id, the hash is the id's hash, so any two entities with
        // id x hash alike. Without an id, the identity hash matches the identity-only equality.
        return this.id == null ? super.hashCode() : this.id.hashCode();
    }

    @Override
    public Object deepClone() {
        Identity outDomain = null;
        // Writes this object to memory and reads it back, so the whole reachable graph is copied
        // and every referenced object must be Serializable. Any failure yields null instead of an
        // exception.
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(this);
            ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
            ObjectInputStream in = new ObjectInputStream(bin);
            outDomain = (Identity) in.readObject();
            // Only the copy is flagged, so isEntityCopy tells it apart from a source that was not
            // itself a copy.
            outDomain.entityCopy = true;
        } catch (Exception e) {
            outDomain = null;
        }
        return outDomain;
    }
}
