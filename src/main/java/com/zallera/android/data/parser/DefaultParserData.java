/*
 * Holds the message and code strings, plus the inherited error, that DefaultParser decodes.
 */
package com.zallera.android.data.parser;

import com.google.gson.annotations.SerializedName;

public class DefaultParserData extends ParserData {
    @SerializedName("message")
    public String message;
    @SerializedName("code")
    public String code;
}
