/*
 * Each data class here extends this, so every parser reads the error key identically.
 */
package com.zallera.android.data.parser;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.data.ErrorData;

public abstract class ParserData {

    @SerializedName("error")
    public ErrorData errorData;
}
