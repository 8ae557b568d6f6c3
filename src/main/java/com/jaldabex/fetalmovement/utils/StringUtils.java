/*
 * Null-tolerant emptiness check for strings; whitespace such as " " counts as not empty.
 */
package com.jaldabex.fetalmovement.utils;

public class StringUtils {

	/**
	 * null and "" are empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
