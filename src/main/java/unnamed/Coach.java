/*
 * Serializable employee record for a coach: id, name, mobile number, technical title and work
 * status.
 */
package unnamed;

import com.dravofen.tm.hr.domain.JobTitle;
import com.dravofen.tm.hr.domain.WorkStatus;
import java.io.Serializable;

/**
 * 员工（教练）
 */
public class Coach implements Serializable {

	private String id;

	private String name;

	private String mobile;

	/**
	 * Serializing a Coach also serializes this field and status, so the values set here must be
	 * serializable too.
	 */
	private JobTitle techTitle;

	private WorkStatus status;

	public Coach() {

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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public JobTitle getTechTitle() {
		return techTitle;
	}

	public void setTechTitle(JobTitle techTitle) {
		this.techTitle = techTitle;
	}

	public WorkStatus getStatus() {
		return status;
	}

	public void setStatus(WorkStatus status) {
		this.status = status;
	}

}
