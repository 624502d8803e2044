/*
 * Holds app configuration received as JSON: support links, a contact email, payment-screen texts,
 * a banner and a product list. Gson fills the public fields by the keys in their annotations. The
 * Parcel constructor and writeToParcel pass the object between Android components in one fixed
 * field order, and clone gives a shallow copy.
 */
package com.zallera.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.log.L;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 앱 설정 데이터 관리 클래스
 */
public class AppConfigData implements Parcelable, Cloneable, Serializable {

    private static final long serialVersionUID = 100L; // serialVersionUID 지정

    public final String TAG = AppConfigData.class.getSimpleName();

    @SerializedName("id")
    public int id;

    @SerializedName("qna_url")
    public String qna_url;

    @SerializedName("help_url")
    public String help_url;

    @SerializedName("cs_email")
    public String cs_email;

    @SerializedName("pay_banner")
    public Banner pay_banner;

    @SerializedName("purchase_text")
    public String purchase_text;

    @SerializedName("pd_list")
    public ArrayList<Product> pd_list;

    @SerializedName("pay_title")
    public String pay_title;

    @SerializedName("pay_caution")
    public String pay_caution;

    public AppConfigData() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method but not the other shifts every later read.
     */
    public AppConfigData(Parcel parcel) {
        this.id = parcel.readInt();
        this.qna_url = parcel.readString();
        this.help_url = parcel.readString();
        this.cs_email = parcel.readString();
        // readValue pairs with writeValue, which stores a type marker first, so a null banner
        // comes back as null; Banner's class loader lets it find Banner.CREATOR.
        this.pay_banner = (Banner) parcel.readValue(Banner.class.getClassLoader());
        this.purchase_text = parcel.readString();
        // readArrayList restores the items that writeList wrote, using Product's class loader to
        // reach its CREATOR; a null list comes back null.
        this.pd_list = parcel.readArrayList(Product.class.getClassLoader());
        this.pay_title = parcel.readString();
        this.pay_caution = parcel.readString();
    }

    public static final Parcelable.Creator<AppConfigData> CREATOR = new Parcelable.Creator<AppConfigData>() {
        @Override
        public AppConfigData createFromParcel(Parcel in) {
            return new AppConfigData(in);
        }

        @Override
        public AppConfigData[] newArray(int size) {
            return new AppConfigData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.qna_url);
        parcel.writeString(this.help_url);
        parcel.writeString(this.cs_email);
        parcel.writeValue(this.pay_banner);
        parcel.writeString(this.purchase_text);
        parcel.writeList(this.pd_list);
        parcel.writeString(this.pay_title);
        parcel.writeString(this.pay_caution);
    }

    @Override
    public Object clone() {
        // The copy shares the same pay_banner and pd_list objects as the original, so changes to
        // them show in both; if cloning fails, the error is logged and null is returned.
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
