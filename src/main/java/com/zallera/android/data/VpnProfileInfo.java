package com.zallera.android.data;

/**
 * The check-in reply's "vpn" object. The app reads the VPN settings from the reply's vp_* and rd_*
 * fields, so none of this object's fields is mapped.
 */
public class VpnProfileInfo {
}
