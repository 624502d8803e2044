package com.zallera.android.network;

import com.zallera.android.util.FmCryptHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters whose values are sent encrypted; the names stay readable.
 */
public class EncodingParam {

	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public void put(String name, String value) {
		mParams.put(name, value);
	}

	/**
	 * Each value goes through FmCryptHelper.encrypt with the key's bytes; a null value is sent as
	 * the encrypted empty string, since Volley refuses null values.
	 */
	public Map<String, String> getEncodingHashMapNoAssoKey(String key) {
		byte[] secretKey = key.getBytes();
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			map.put(entry.getKey(), FmCryptHelper.encrypt(value, secretKey));
		}
		return map;
	}
}
