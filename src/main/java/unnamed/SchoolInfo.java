/*
 * Serializable bean for one school entry as parsed by SchoolRepository, with name, code, city,
 * URL, a flag kept as a string, and a user name.
 */
package unnamed;

import java.io.Serializable;

/**
 * 驾校信息
 */
public class SchoolInfo implements Serializable {

	private String schoolName;

	/**
	 * findByCode matches this field with equals, so case and spaces must match exactly.
	 */
	private String schoolCode;

	private String cityName;

	private String schoolUrl;

	/**
	 * fastjson maps JSON keys through the getter and setter names, so renaming them changes which
	 * key is read.
	 */
	private String introduceIsOpean;

	private String userName;

	public SchoolInfo() {

	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolCode() {
		return schoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		this.schoolCode = schoolCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getSchoolUrl() {
		return schoolUrl;
	}

	public void setSchoolUrl(String schoolUrl) {
		this.schoolUrl = schoolUrl;
	}

	public String getIntroduceIsOpean() {
		return introduceIsOpean;
	}

	public void setIntroduceIsOpean(String introduceIsOpean) {
		this.introduceIsOpean = introduceIsOpean;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
