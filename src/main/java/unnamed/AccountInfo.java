/*
 * Serializable account list entry holding company id, user name, school name and password.
 */
package unnamed;

import com.dravofen.common.LoginInfo;
import java.io.Serializable;

/**
 * 账号列表项
 */
public class AccountInfo implements Serializable {

	private String companyId;

	private String userName;

	private String schoolName;

	/**
	 * Held as given by the login record and written out with the rest of the object when
	 * serialized.
	 */
	private String password;

	public AccountInfo() {

	}

	/**
	 * Copies the four fields from a login record, taking the password from its user password.
	 */
	public AccountInfo(LoginInfo info) {
		this.companyId = info.getCompanyId();
		this.userName = info.getUserName();
		this.schoolName = info.getSchoolName();
		this.password = info.getUserPwd();
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
