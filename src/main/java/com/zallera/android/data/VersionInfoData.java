/*
 * Holds the result of an app update check from JSON, an update URL, an update flag and a message,
 * and passes it between Android components as a Parcelable.
 */
package com.zallera.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 앱 업데이트 버전 정보
 */
public class VersionInfoData implements Parcelable {

    @SerializedName("update_url")
    public String update_url;   // 업데이트 URL

    @SerializedName("is_update")
    public boolean is_update = false;   // 업데이트 여부

    @SerializedName("update_msg")
    public String update_msg;   // 업데이트 메시지

    public VersionInfoData() {
    }

    public VersionInfoData(Parcel in) {
        update_url = in.readString();
        // writeToParcel boxes is_update with Boolean.valueOf and writes it as a value, so
        // readValue returns a Boolean here that is unboxed into the field; the read order mirrors
        // the write order.
        is_update = (Boolean) in.readValue(Boolean.class.getClassLoader());
        update_msg = in.readString();
    }

    public static final Parcelable.Creator<VersionInfoData> CREATOR = new Parcelable.Creator<VersionInfoData>() {
        @Override
        public VersionInfoData createFromParcel(Parcel in) {
            return new VersionInfoData(in);
        }

        @Override
        public VersionInfoData[] newArray(int size) {
            return new VersionInfoData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(update_url);
        dest.writeValue(Boolean.valueOf(is_update));
        dest.writeString(update_msg);
    }
}
