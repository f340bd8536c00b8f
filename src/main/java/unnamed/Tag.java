/*
 * A serializable holder for one tag's id, with a no-argument constructor.
 */
package unnamed;

import java.io.Serializable;

/**
 * 标签
 */
public class Tag implements Serializable {

	private String id;

	public Tag() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
