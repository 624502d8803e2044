package com.zallera.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Tool {

	/**
	 * Returned by getCurrentNetworkState when no network is connected; otherwise the
	 * ConnectivityManager.TYPE_* of the active network is returned.
	 */
	public static final int TYPE_NOT_CONNECTED = -1;

	public static int getCurrentNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NOT_CONNECTED;
		}
		return info.getType();
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Display width relative to a 360dp wide screen: 1.0 on a 360dp display, 1.5 on a 540dp one.
	 */
	public static float dip360Rate(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels / (360f * metrics.density);
	}

	public static float dp2px(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
