/*
 * Target of IntroDataParser: Gson matches each JSON key to its @SerializedName field and decodes
 * app_cfg into a nested AppConfigData. An absent key leaves access_state at 0 and the other fields
 * null.
 */
package com.zallera.android.data.parser;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.data.AppConfigData;

public class IntroData extends ParserData {

    @SerializedName("access_state")
    public int access_state;

    @SerializedName("server_url")
    public String server_url;

    @SerializedName("alert_message")
    public String alert_message;

    @SerializedName("alert_type")
    public String alert_type;

    @SerializedName("alert_url")
    public String alert_url;

    @SerializedName("app_cfg")
    public AppConfigData appConfigData;
}
