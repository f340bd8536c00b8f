/*
 * Serializable holder for a single string id, set and read through plain accessors.
 */
package unnamed;

import java.io.Serializable;

/**
 * 标记
 */
public class Label implements Serializable {

	private String id;

	public Label() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
