/*
 * Parses an intro JSON reply into IntroData using a fresh Gson per call; the result in _jsonObj
 * backs get, isSuccess, isError and getErrorData, so read them only after parse.
 */
package com.zallera.android.data.parser;

import com.google.gson.Gson;
import com.zallera.android.data.ErrorData;

import java.io.IOException;

public class IntroDataParser implements BasicParser {

    public IntroData _jsonObj;

    @Override
    public int parse(String json) throws IllegalArgumentException, IOException {
        Gson gs = new Gson();
        _jsonObj = gs.fromJson(json, IntroData.class);
        return 0;
    }

    @Override
    public boolean isError() {
        return (_jsonObj != null && _jsonObj.errorData != null) ? true : false;
    }

    public boolean isSuccess() {
        return _jsonObj != null ? true : false;
    }

    @Override
    public ErrorData getErrorData() {
        // Null both before parsing and when the reply has no error key.
        return _jsonObj != null ? _jsonObj.errorData : null;
    }

    public IntroData get() {
        return _jsonObj;
    }
}
