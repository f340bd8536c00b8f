/*
 * Serializable type for a student record that declares no fields and only a no-argument
 * constructor.
 */
package com.dravofen.tm.reg.domain;

import java.io.Serializable;

/**
 * 学员
 */
public class Student implements Serializable {

	public Student() {

	}

}
