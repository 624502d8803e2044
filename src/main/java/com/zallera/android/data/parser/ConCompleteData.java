/*
 * Gson fills route_state and the inherited error object from a response.
 */
package com.zallera.android.data.parser;

import com.google.gson.annotations.SerializedName;

public class ConCompleteData extends ParserData {

    @SerializedName("route_state")
    public String route_state;
}
