/*
 * Carries a user's account, bike and ride values as public mutable fields and implements
 * Parcelable so it can be passed between Android components. The three constructors set at most
 * accountId and name. Other strings stay null and the two int fields stay 0 until they are
 * assigned directly.
 */
package com.peltevo.dc.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserModel implements Parcelable {

    public String accountId;
    public String name;
    public int bType;
    public int oType;
    public String bikeCode;
    public String lockCode;

    public String lastTradeTime;  //最后交易时间
    public String beginTime;  //骑行开始时间
    public String rentalCarbon;	  //碳排量
    public String rentalCalorie;  //卡路里
    public String rentalBikeKM;  //路程里程
    public String version;

    public UserModel() {
    }

    public UserModel(String accountId) {
        this.accountId = accountId;
    }

    public UserModel(String accountId, String name) {
        this.accountId = accountId;
        this.name = name;
    }

    /**
     * Reads values in the same order writeToParcel writes them: two strings, the two ints, then
     * eight strings. Changing the order on one side only misaligns every later field.
     */
    protected UserModel(Parcel in) {
        accountId = in.readString();
        name = in.readString();
        bType = in.readInt();
        oType = in.readInt();
        bikeCode = in.readString();
        lockCode = in.readString();
        lastTradeTime = in.readString();
        beginTime = in.readString();
        rentalCarbon = in.readString();
        rentalCalorie = in.readString();
        rentalBikeKM = in.readString();
        version = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(name);
        dest.writeInt(bType);
        dest.writeInt(oType);
        dest.writeString(bikeCode);
        dest.writeString(lockCode);
        dest.writeString(lastTradeTime);
        dest.writeString(beginTime);
        dest.writeString(rentalCarbon);
        dest.writeString(rentalCalorie);
        dest.writeString(rentalBikeKM);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; the framework uses it to create instances and arrays from a Parcel.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
