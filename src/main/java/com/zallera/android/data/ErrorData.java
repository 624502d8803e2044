package com.zallera.android.data;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.log.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Error response parsed by Gson. display_message maps to the private dpMsg, which is read only
 * through getDpMsg.
 */
public class ErrorData {
    public static final String TAG = ErrorData.class.getSimpleName();

    @SerializedName("code")
    public String code;

    @SerializedName("display_message")
    private String dpMsg;   // 출력 메시지(dp_msg)

    /**
     * dpMsg를 UTF-8로 디코딩하여 가져옴
     *
     * @return dpMsg
     */
    public String getDpMsg() {
        // If dpMsg is null or badly encoded, decode throws. The catch logs the error and returns
        // the field unchanged. The field keeps the stored text, so every call decodes the same.
        String msg = dpMsg;
        try {
            msg = URLDecoder.decode(this.dpMsg, "utf-8");
        } catch (UnsupportedEncodingException e) {
            L.getInstance().e(TAG, "UnsupportedEncodingException");
        } catch (Exception e) {
            L.getInstance().e(TAG, "Exception: " + e);
        }
        return msg;
    }

    /**
     * dpMsg를 저장
     *
     * @param dpMsg 출력 메시지
     */
    public void setDpMsg(String dpMsg) {
        this.dpMsg = dpMsg;
    }
}
