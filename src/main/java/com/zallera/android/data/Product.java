/*
 * Holds one purchasable product from JSON, with id, product_id, title, desc, icon and a check
 * flag, and moves it between Android components as a Parcelable; clone returns a shallow copy.
 */
package com.zallera.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zallera.android.log.L;

import java.io.Serializable;

/**
 * 상품 데이터 관리 클래스
 */
public class Product implements Parcelable, Cloneable, Serializable {

    private static final long serialVersionUID = 100L; // serialVersionUID 지정

    public final String TAG = Product.class.getSimpleName();

    @SerializedName("id")
    public int id;

    @SerializedName("product_id")
    public String product_id;

    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String desc;

    /**
     * A Boolean, not a boolean: it starts false when Gson builds the object through the no-arg
     * constructor and the key is absent, but an explicit JSON null leaves it null.
     */
    @SerializedName("check")
    public Boolean check = false;

    @SerializedName("icon")
    public String icon;

    public Product() {

    }

    /**
     * Reads in the order writeToParcel writes: id, product_id, title, desc, icon. check is in
     * neither method, so an instance made here keeps its initial false.
     */
    public Product(Parcel parcel) {
        this.id = parcel.readInt();
        this.product_id = parcel.readString();
        this.title = parcel.readString();
        this.desc = parcel.readString();
        this.icon = parcel.readString();
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.product_id);
        parcel.writeString(this.title);
        parcel.writeString(this.desc);
        parcel.writeString(this.icon);
    }

    @Override
    public Object clone() {
        // Logs the error and returns null if cloning fails, instead of throwing.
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
