/*
 * Serializable customer bean with id, name, phone and remark strings and an optional link to a
 * Student record; accessors store values as given.
 */
package com.dravofen.tm.crm.domain;

import com.dravofen.tm.reg.domain.Student;
import java.io.Serializable;

/**
 * 客户
 */
public class Customer implements Serializable {

	private String id;

	private String name;

	private String phone;

	private String remark;

	/**
	 * Null until setStudent is called; the setter keeps the passed reference rather than a copy.
	 */
	private Student student;

	public Customer() {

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

}
