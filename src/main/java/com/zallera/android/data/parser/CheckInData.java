/*
 * Gson fills these public fields by matching JSON keys to each @SerializedName, and the vpn key is
 * decoded into a nested VpnProfileInfo. Keys missing from the reply leave the int fields at 0 and
 * the other fields null. The error object inherited from ParserData is filled the same way.
 */
package com.zallera.android.data.parser;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.data.VpnProfileInfo;

public class CheckInData extends ParserData {
    @SerializedName("check_state")
    public int check_state;

    @SerializedName("check_message")
    public String check_message;

    @SerializedName("expire_time")
    public int expire_time;

    @SerializedName("vp_name")
    public String vp_name;

    @SerializedName("vp_gateway")
    public String vp_gateway;

    @SerializedName("rd_id")
    public String rd_id;

    @SerializedName("rd_pwd")
    public String rd_pwd;

    @SerializedName("token")
    public String token;

    @SerializedName("uid")
    public String uid;

    @SerializedName("product_name")
    public String product_name;

    @SerializedName("vpn")
    public VpnProfileInfo vpnProfileInfo;


}
