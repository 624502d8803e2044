package com.zallera.android.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptHelper {

	/**
	 * AES in ECB mode with PKCS#5 padding; the key length (16, 24 or 32 bytes) picks AES-128, -192
	 * or -256.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}
}
