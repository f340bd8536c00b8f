/*
 * Base tree node built on SimpleEntity, where each node keeps its child list here and subclasses
 * store the parent link. moveTo is the one place that relinks both sides, and addChild,
 * removeChild and setChildren all go through it. It detaches the node from its old parent, appends
 * it to the new one, and sets node type 1 (leaf) or 2 (branch). Recursive child listing and the
 * root and ancestor walks follow these links.
 */
package com.dravofen.framework.domain.tree;

import com.dravofen.framework.domain.entity.RelationEntity;
import com.dravofen.framework.domain.entity.SimpleEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 基于实体的树节点的基类
 */
@SuppressWarnings(value = { "unchecked" })
public abstract class EntityTreeNode<T extends EntityTreeNode> extends
		SimpleEntity implements RelationEntity, Cloneable {
	protected static String[] excludeClonePropertys = { "log", "longId", "needUpdate", "entityCopy", "provider",
			"parent", "children" };
	/** 子节点列表 */
	private List<T> children;
	/** 节点类型：null unknown 1 leaf 2 branch */
	private Integer nodeType;
	/** 顺序号 */
	private Integer order;
	/** 编码 */
	private String code;
	/** 节点类型，树类型 */
	private String type;
	/** 功能描述 */
	private String desc;
	/** 节点附加的其他数据 */
	private Object attach;

	/** ID生成类型 */
	private transient int idGenType = 0;
	/** 是否禁用 */
	private Boolean disabled;
	/** 是否选中 */
	private Boolean selected = false;
	/** 在树中是第几层 */
	private Integer nodeLevel;

	public EntityTreeNode() {
	}

	public int getIdGenType() {
		return idGenType;
	}

	public void setIdGenType(int idGenType) {
		this.idGenType = idGenType;
	}

	/**
	 * 父节点（迭代更新无效，需调用moveTo()方法）
	 */
	public abstract T getParent();

	/**
	 * 设置父节点（迭代更新无效，需调用moveTo()方法）
	 * 
	 * @param parent
	 */
	public abstract void setParent(T parent);

	public abstract void setNewParent(Object parent);

	/* 是否有子节点 */
	public boolean getHasChildren() {
		// Unlike getChildren, this does not create the list, so calling it never allocates.
		return (children != null) && (children.size() > 0);
	}

	public int getChildrenLength() {
		return getChildren().size();
	}

	/**
	 * 将列表中的节点逐个添加为子节点
	 * 
	 * @param list
	 */
	public void setChildren(List list) {
		// Each item is added in order through addChild, so existing children stay and entries
		// already present are skipped. The method appends rather than replaces.
		Iterator<T> iterator = ((List<T>) list).iterator();
		while (iterator.hasNext()) {
			addChild(iterator.next());
		}
	}

	public List<T> getChildren() {
		return getChildren(false);
	}

	public void addChild(T child) {
		addChild(child, true);
	}

	public void addChild(T child, boolean recursive) {
		if (child != null) {
			if (recursive) {
				List<T> clist = this.getChildren(false);
				// contains uses entity equals, so a different object with the same id as an
				// existing child is not added.
				if (!clist.contains(child)) {
					child.moveTo((T) this);
				}
			} else {
				// Without the check, moveTo still runs, and it does nothing when the child's
				// parent is already this node.
				child.moveTo((T) EntityTreeNode.this);
			}
		}
	}

	public void removeChild(T child) {
		// Detaches the child from whatever its current parent is, which is not necessarily this
		// node, and leaves it without a parent.
		child.moveTo(null);
	}

	/**
	 * 把该节点移动到另外一个父节点
	 * 
	 * @param parent
	 *            目标父节点
	 */
	public synchronized void moveTo(T parent) {
		// Runs only when the parent changes, compared by reference. A parentless node moved to
		// null passes the test but has nothing to remove or add.
		if (this.getParent() == null || this.getParent() != parent) {
			if (this.getParent() != null) {
				try {
					/* 判断是否存在，删除所有 */
					while (this.getParent().getChildren(false).contains(this)) {
						this.getParent().getChildren(false).remove(this);
					}
					if (this.getParent().getChildren(false).isEmpty()) {
						// The old parent becomes a leaf (1) once its list is empty, and the new
						// parent is always set to branch (2).
						this.getParent().setNodeType(1);
					}
				} catch (Exception e) {
					// A failure while detaching is only printed, and the node is still attached to
					// the new parent below.
					System.out.println("TreeNode.moveTo() Error:" + e);
				}
			}
			if (parent != null) {
				parent.getChildren(false).add((T) EntityTreeNode.this);
				parent.setNodeType(2);
			}
			// The parent link is updated last, after both lists. Subclasses must store it in
			// setNewParent, because moveTo never calls setParent.
			this.setNewParent(parent);
		}
	}

	/** 获取根节点 */
	public T getRoot() {
		// The self check stops a node that is its own parent from recursing forever.
		if (this.getParent() != null && this.getParent() != this) {
			return (T) this.getParent().getRoot();
		} else {
			return (T) this;
		}
	}

	/**
	 * 获取子节点列表
	 * 
	 * @param recursive
	 *            —— 递归子节点下的所有子节点列表
	 */
	public List<T> getChildren(boolean recursive) {
		if (children == null) {
			children = new ArrayList<T>();
		}
		if (!recursive) {
			return children;
		}
		// Recursive mode returns a new list in depth-first pre-order. For example, A with children
		// B (which has child C) and D gives B, C, D. The non-recursive call returns the live list
		// that moveTo edits.
		List<T> retVal = new ArrayList<T>();
		for (T it : children) {
			retVal.add(it);
			retVal.addAll(it.getChildren(recursive));
		}
		return retVal;
	}

	/**
	 * 节点描述
	 * 
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 树类型
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 编码
	 * 
	 * @return
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 顺序
	 * 
	 * @return
	 */
	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * 是否禁用
	 * 
	 * @return
	 */
	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Integer getNodeLevel() {
		return nodeLevel;
	}

	public void setNodeLevel(Integer nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	/**
	 * 节点类型：Null(Unknown) 1 leaf 2 branch
	 * 
	 * @return
	 */
	public Integer getNodeType() {
		return nodeType;
	}

	public void setNodeType(Integer nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * 节点附加的其他数据
	 * 
	 * @return
	 */
	public Object getAttach() {
		return attach;
	}

	public void setAttach(Object attach) {
		this.attach = attach;
	}

	/**
	 * 递归获取所有子节点
	 * 
	 * @return 返回所有子节点
	 */
	public List<T> getAllChilds() {
		return this.getChildren(true);
	}

	/**
	 * 取得所有父节点列表
	 * 
	 * @param o
	 * @param list
	 */
	public void getAllParent(EntityTreeNode o, List<EntityTreeNode> list) {
		// Only o is read, never this node. Each ancestor is inserted at the front, ahead of what
		// the list already holds. For root R and parent P of o, the list ends up as R, P.
		if (o.getParent() != null) {
			list.add(0, o.getParent());// 优先将更高级的父类放到最开头位置
			getAllParent(o.getParent(), list);
		}
	}

	/**
	 * 非抽象方法，默认返回true。
	 * 
	 * @return
	 */
	public boolean hasRight() {
		return true;
	}

}
