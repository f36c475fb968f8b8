/*
 * Holds a pay method tag and carries it through a Parcel so it can travel in Intents or Bundles.
 * The tag is the only field written and read.
 */
package com.peltevo.dc.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pay method, named by its tag: "alipay", "wx", "visa" or "paypal".
 */
public class PayBean implements Parcelable {
    private String tag;

    public PayBean(String tag) {
        this.tag = tag;
    }

    /**
     * This reads the single string in the order writeToParcel wrote it. Adding a field means
     * changing both methods in the same order.
     */
    protected PayBean(Parcel in) {
        tag = in.readString();
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayBean> CREATOR = new Creator<PayBean>() {
        @Override
        public PayBean createFromParcel(Parcel in) {
            return new PayBean(in);
        }

        @Override
        public PayBean[] newArray(int size) {
            return new PayBean[size];
        }
    };
}
