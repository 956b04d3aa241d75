/*
 * A null-or-empty string test; a string of spaces is not empty.
 */
package com.caltador.custom.util;

public class StringUtils {

	/** null 或 "" 时为 true **/
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
