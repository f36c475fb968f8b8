/*
 * Holds one station's location record: identifiers, name, coordinates as text, and the counts of
 * bikes and of empty docks. Each field has a plain getter and setter, with no checks and no
 * derived values. The counts start at 0 and the strings start as null until they are set.
 */
package com.peltevo.dc.beans;

public class SiteLoc {
    //站点mac地址
    private String stationMac;
    //站点编号
    private String stationCode;
    //站点名称
    private String stationName;
    //站点纬度
    private String  latitude;
    //站点经度
    private String  longitude;
    //车桩数量
    private int bikeNum;
    //空桩数量
    private int emptyNum;

    public int getBikeNum() {
        return bikeNum;
    }

    public int getEmptyNum() {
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

    public void setBikeNum(int bikeNum) {
        this.bikeNum = bikeNum;
    }

    public void setEmptyNum(int emptyNum) {
        this.emptyNum = emptyNum;
    }

    /**
     * Coordinates are stored exactly as given, with no parsing or range check. Callers that need
     * numbers must parse them and handle bad text themselves.
     */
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
}
