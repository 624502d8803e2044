/*
 * Gson fills welcom, token and uid from the matching JSON keys; absent keys stay null.
 */
package com.zallera.android.data.parser;

import com.google.gson.annotations.SerializedName;

public class PurchaseInData extends ParserData {

    @SerializedName("welcom")
    public String welcom;

    @SerializedName("token")
    public String token;

    @SerializedName("uid")
    public String uid;
}
