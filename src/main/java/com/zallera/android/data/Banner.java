/*
 * Holds one banner from JSON, an id with image and link strings, and carries it between Android
 * components as a Parcelable in the order id, image, link; clone returns a field-for-field copy.
 */
package com.zallera.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.log.L;

import java.io.Serializable;

/**
 * 배너 데이터 관리 클래스
 */
public class Banner implements Parcelable, Cloneable, Serializable {

    private static final long serialVersionUID = 100L; // serialVersionUID 지정

    public final String TAG = Banner.class.getSimpleName();

    @SerializedName("id")
    public int id;

    @SerializedName("image")
    public String image;

    @SerializedName("link")
    public String link;

    public Banner() {

    }

    /**
     * Must read id, image and link in the same order writeToParcel writes them, or the later
     * fields get the wrong values.
     */
    public Banner(Parcel parcel) {
        this.id = parcel.readInt();
        this.image = parcel.readString();
        this.link = parcel.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.image);
        parcel.writeString(this.link);
    }

    @Override
    public Object clone() {
        // When cloning fails, the error is logged and null is returned, so callers get null rather
        // than an exception.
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
