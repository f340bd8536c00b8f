/*
 * Tests for null or zero length only; whitespace counts as content, so " " is not empty.
 */
package com.dravofen.android.util;

/**
 * 字符串判空。
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** null，或空字符序列 */
	public static boolean isEmpty(Object o) {
		// Any object that is not a CharSequence counts as non-empty, so an empty list is not empty
		// here.
		return o == null || (o instanceof CharSequence && ((CharSequence) o).length() == 0);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
