package com.zallera.android.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class FmVolley {

	/**
	 * A started queue on Volley's default network stack and disk cache.
	 */
	public static RequestQueue newRequestQueue(Context context) {
		return Volley.newRequestQueue(context);
	}
}
