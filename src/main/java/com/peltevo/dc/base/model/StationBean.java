/*
 * Describes a station as strings plus a collect flag. It is filled from JSON through Gson, where
 * the "mac" key feeds stationMac, or from the constructors, and it is passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, and CREATOR is how the framework rebuilds instances from a Parcel. isOnline()
 * turns the stored status string into a boolean.
 */
package com.peltevo.dc.base.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltevo.dc.base.log.BikeUtils;
import com.google.gson.annotations.SerializedName;

public class StationBean implements Parcelable {

    private String stationCode;
    private String stationName;
    /**
     * Gson reads and writes this field under the key "mac", so renaming the Java field does not
     * change the JSON format.
     */
    @SerializedName("mac") private String stationMac;
    private String bikeNum;
    private String emptyNum;
    private String longitude;
    private String latitude;
    private String isOnline;
    private String updateTime;
    private boolean collect;

    /**
     * Sets only code and name; every other string stays null and collect stays false until a
     * setter is called.
     */
    public StationBean(String stationCode, String stationName) {
        this.stationCode = stationCode;
        this.stationName = stationName;
    }


    public StationBean(String stationCode, String stationName, String stationMac, String bikeNum, String emptyNum, String longitude, String latitude, String isOnline, String updateTime, boolean collect) {
        this.stationCode = stationCode;
        this.stationName = stationName;
        this.stationMac = stationMac;
        this.bikeNum = bikeNum;
        this.emptyNum = emptyNum;
        this.longitude = longitude;
        this.latitude = latitude;
        this.isOnline = isOnline;
        this.updateTime = updateTime;
        this.collect = collect;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering or adding a field on one side only shifts every later value into the
     * wrong field.
     */
    protected StationBean(Parcel in) {
        stationCode = in.readString();
        stationName = in.readString();
        stationMac = in.readString();
        bikeNum = in.readString();
        emptyNum = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        isOnline = in.readString();
        updateTime = in.readString();
        collect = in.readByte() != 0;
    }

    public String getBikeNum() {
        return bikeNum;
    }

    public String getEmptyNum() {
        return emptyNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getStationMac() {
        return stationMac;
    }

    public String getStationName() {
        return stationName;
    }

    public void setIsOnline(String isOnline) {
        this.isOnline = isOnline;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStationMac(String stationMac) {
        this.stationMac = stationMac;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isCollect() {
        return collect;
    }

    /**
     * Returns false when BikeUtils.isNullOrEmpty flags the value, and otherwise true only for the
     * exact string "1", so "0", "true" or " 1" all give false.
     */
    public boolean isOnline() {
        if(BikeUtils.isNullOrEmpty(isOnline)){
            return false;
        }
        return "1".equals(isOnline);
    }

    public void setBikeNum(String bikeNum) {
        this.bikeNum = bikeNum;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setEmptyNum(String emptyNum) {
        this.emptyNum = emptyNum;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "StationBean{" +
                "stationCode='" + stationCode + '\'' +
                ", stationName='" + stationName + '\'' +
                ", stationMac='" + stationMac + '\'' +
                ", bikeNum='" + bikeNum + '\'' +
                ", emptyNum='" + emptyNum + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", isOnline='" + isOnline + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", collect=" + collect +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stationCode);
        dest.writeString(stationName);
        dest.writeString(stationMac);
        dest.writeString(bikeNum);
        dest.writeString(emptyNum);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(isOnline);
        dest.writeString(updateTime);
        // The boolean is stored as byte 1 or 0, and the Parcel constructor decodes any non-zero
        // byte as true.
        dest.writeByte((byte) (collect ? 1 : 0));
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild StationBean objects and
     * arrays when unparcelling.
     */
    public static final Creator<StationBean> CREATOR = new Creator<StationBean>() {
        @Override
        public StationBean createFromParcel(Parcel in) {
            return new StationBean(in);
        }

        @Override
        public StationBean[] newArray(int size) {
            return new StationBean[size];
        }
    };
}
