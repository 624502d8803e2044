package com.zallera.android.util;

public class StringUtil {

	/**
	 * True for null and for text that is empty once trimmed.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
