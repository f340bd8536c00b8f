/*
 * A serializable template record that holds an id, its text content and a SecurityLevel kind. Each
 * is read and written through plain getters and setters, and it has a no-argument constructor.
 */
package unnamed;

import com.dravofen.model.SecurityLevel;
import java.io.Serializable;

/**
 * 短信模板
 */
public class Template implements Serializable {

	private String id;

	private String content;

	private SecurityLevel kind;

	public Template() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public SecurityLevel getKind() {
		return kind;
	}

	public void setKind(SecurityLevel kind) {
		this.kind = kind;
	}

}
