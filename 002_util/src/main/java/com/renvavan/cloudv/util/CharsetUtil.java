package com.renvavan.cloudv.util;

import java.nio.charset.Charset;

/**
 * 字符集工具类
 */
public final class CharsetUtil {

	/**
	 * <pre>
	* Description: UTF-8字符集
	 * </pre>
	 */
	public static final Charset UTF_8 = Charset.forName("UTF-8");
}
