/*
 * Encrypts the message's default-charset bytes with AESCryptHelper under secretKey and returns the
 * result as Base64 text.
 */
package com.zallera.android.util;

public class FmCryptHelper {

	public static String encrypt(String message, byte[] secretKey) {

		byte[] enc = AESCryptHelper.encrypt(message.getBytes(), secretKey);
		return new String(Base64Coder.encode(enc));
	}

}
