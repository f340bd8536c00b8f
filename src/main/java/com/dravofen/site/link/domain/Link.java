/*
 * Serializable bean for a link with id, name, photo path, an integer visibility flag and the group
 * it belongs to; accessors store values as given.
 */
package com.dravofen.site.link.domain;

import java.io.Serializable;
import unnamed.LinkGroup;

/**
 * 链接
 */
public class Link implements Serializable {

	private String id;

	private String name;

	private String photoPath;

	/**
	 * Plain int defaulting to 0; no allowed values are fixed here.
	 */
	private int visible;

	private LinkGroup group;

	public Link() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public LinkGroup getGroup() {
		return group;
	}

	public void setGroup(LinkGroup group) {
		this.group = group;
	}

}
