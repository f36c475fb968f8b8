/*
 * Holds one bike transaction record as a set of strings, filled mostly through two constructors
 * that differ only in whether a station name and latitude/longitude are supplied. Callers read
 * values back through getters. Only accountId, recordId, stationName, tag, transType, the three
 * ride totals and the GPS point can be changed afterwards. accountId and recordId start null until
 * their setters are called.
 */
package com.peltevo.dc.base.model;

public class BikeRecordBean {
    private String accountId;
    private String recordId;

    private String phone=null;

    private String stationName="";//借车接车车站名称
    private String bikeTradeNo=null; //车辆交易流水号
    private String timestamp = null;
    private String transType = null;
    private String mackey = null;
    private String index = null;
    private String Cap = null;
    private String Vol = null;
    /**
     * Both default to "0" and keep that value only when the first constructor is used; the second
     * constructor or setGpsPoint replaces them.
     */
    private String lat="0";
    private String lon="0";

    /**
     * These three and tag have initial values, but both constructors assign them again, so the
     * defaults never show after construction.
     */
    private String distance="";
    private String carbon="";
    private String calorie="";

    private String tag="0";

    /**
     * Use when no station or position is known: stationName stays "" and lat/lon stay "0".
     */
    public BikeRecordBean(String phone, String bikeTradeNo, String timestamp, String transType, String mackey, String index,
                          String cap, String vol, String distance, String carbon, String calorie, String tag) {
        this.phone = phone;
        this.bikeTradeNo = bikeTradeNo;
        this.timestamp = timestamp;
        this.transType = transType;
        this.mackey = mackey;
        this.index = index;
        // Cap and Vol are assigned without this because the parameter names differ from the field
        // names only in case.
        Cap = cap;
        Vol = vol;
        this.distance = distance;
        this.carbon = carbon;
        this.calorie = calorie;
        this.tag = tag;
    }

    public BikeRecordBean(String phone, String stationName, String bikeTradeNo, String timestamp, String transType, String mackey, String index,
                          String cap, String vol, String lat, String Lon, String distance, String carbon, String calorie, String tag) {
        this.phone = phone;
        this.stationName = stationName;
        this.bikeTradeNo = bikeTradeNo;
        this.timestamp = timestamp;
        this.transType = transType;
        this.mackey = mackey;
        this.index = index;
        Cap = cap;
        Vol = vol;
        this.lat = lat;
        this.lon = Lon;
        this.distance = distance;
        this.carbon = carbon;
        this.calorie = calorie;
        this.tag = tag;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getBikeTradeNo() {
        return bikeTradeNo;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getCap() {
        return Cap;
    }

    public String getCarbon() {
        return carbon;
    }

    public String getDistance() {
        return distance;
    }

    public String getIndex() {
        return index;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getMackey() {
        return mackey;
    }

    public String getPhone() {
        return phone;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getStationName() {
        return stationName;
    }

    public String getTag() {
        return tag;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTransType() {
        return transType;
    }

    public String getVol() {
        return Vol;
    }

    /**
     * Compares with the constant first, so a null transType yields false instead of throwing; only
     * the exact string "00" counts as a rent record.
     */
    public boolean isRentRecord(){
        return "00".equals(transType);
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setCarbon(String carbon) {
        this.carbon = carbon;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Converts through string concatenation, which uses Double.toString: 31.5 becomes "31.5", 0.0
     * becomes "0.0" rather than the "0" default, and 0.0001 becomes "1.0E-4".
     */
    public void setGpsPoint(double lat,double lon){
        this.lat=lat+"";
        this.lon=lon+"";
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }
}
