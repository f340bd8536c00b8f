/*
 * Serializable holder for one string id, with a no-argument constructor and plain accessors.
 */
package unnamed;

import java.io.Serializable;

/**
 * 链接分组
 */
public class LinkGroup implements Serializable {

	private String id;

	public LinkGroup() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
