package com.zallera.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Coder {

	/**
	 * Standard Base64 without line breaks.
	 */
	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	/**
	 * Encodes the UTF-8 bytes of the string.
	 */
	public static String encodeString(String s) {
		return new String(encode(s.getBytes(StandardCharsets.UTF_8)));
	}
}
