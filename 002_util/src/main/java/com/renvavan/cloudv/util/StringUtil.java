/*
 * Null-safe emptiness checks: null or zero length counts as empty, while a string of spaces does
 * not.
 */
package com.renvavan.cloudv.util;

/**
 * 字符串工具类
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
