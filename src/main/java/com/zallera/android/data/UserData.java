/*
 * Holds a user's uid and nickname from JSON and moves them between Android components as a
 * Parcelable, uid first and then nickname; clone returns a copy that shares the same string
 * references.
 */
package com.zallera.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.log.L;

import java.io.Serializable;

/**
 * 유저 데이터 관리 클래스
 */
public class UserData implements Parcelable, Cloneable, Serializable {

    private static final long serialVersionUID = 100L; // serialVersionUID 지정

    public final String TAG = UserData.class.getSimpleName();

    @SerializedName("uid")
    public String uid;  // 사용자 아이디

    @SerializedName("nickname")
    public String nickname; // 사용자 닉네임

    public UserData() {
    }

    /**
     * The order must match writeToParcel: uid, then nickname; swapping the order on one side only
     * swaps the two values on the receiving end.
     */
    public UserData(Parcel parcel) {
        this.uid = parcel.readString();
        this.nickname = parcel.readString();
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.uid);
        parcel.writeString(this.nickname);
    }

    @Override
    public Object clone() {
        // On a clone failure, the error goes to the log and null is returned.
        try {
            // 얕은 복사 리턴
            return super.clone();
        } catch (CloneNotSupportedException e) {
            L.getInstance().e(TAG, "Clone Error: CloneNotSupportedException");
        } catch (Exception e) {
            L.getInstance().e(TAG, "Exception: " + e);
        }
        return null;
    }
}
