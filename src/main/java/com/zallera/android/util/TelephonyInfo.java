package com.zallera.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Subscriber ids (IMSI) of the first and, on a dual-SIM device, the second SIM. Reading them needs
 * READ_PHONE_STATE; without it a SecurityException reaches the caller.
 */
public class TelephonyInfo {
	private String imsiSIM1;
	private String imsiSIM2;

	public static TelephonyInfo getInstance(Context context) {
		TelephonyInfo info = new TelephonyInfo();
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		info.imsiSIM1 = manager.getSubscriberId();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			List<SubscriptionInfo> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
			if (subscriptions != null && subscriptions.size() > 1) {
				info.imsiSIM2 = manager.createForSubscriptionId(subscriptions.get(1).getSubscriptionId()).getSubscriberId();
			}
		}
		return info;
	}

	public String getImsiSIM1() {
		return imsiSIM1;
	}

	public String getImsiSIM2() {
		return imsiSIM2;
	}
}
