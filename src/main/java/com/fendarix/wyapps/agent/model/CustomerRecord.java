/*
 * Holds one caller's customer data as a JSON string, together with the key of the school it
 * belongs to; it has plain getters and setters and does no parsing.
 */
package com.fendarix.wyapps.agent.model;

import java.io.Serializable;

/**
 * 来电客户记录
 */
public class CustomerRecord implements Serializable {

	private String infoJson;

	private String schoolKey;

	public CustomerRecord() {

	}

	public String getInfoJson() {
		return infoJson;
	}

	public void setInfoJson(String infoJson) {
		this.infoJson = infoJson;
	}

	public String getSchoolKey() {
		return schoolKey;
	}

	public void setSchoolKey(String schoolKey) {
		this.schoolKey = schoolKey;
	}

}
