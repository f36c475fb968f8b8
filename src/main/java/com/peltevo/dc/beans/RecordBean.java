/*
 * Holds one ride record: bike identity, rent and return times, coordinates and addresses, trade
 * sum, carbon, calorie, riding distance and time, plus trade id, lock type and start and end
 * points. The single constructor fills 15 of the 23 fields. ID, bikeId, timeCost, lockType,
 * tradeId, usingKm, startPoint and endPoint keep their defaults (0 or null) until their setters
 * run. Everything else is plain accessors with no derived values.
 */
package com.peltevo.dc.beans;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape;
 * adding or removing members changes it, and forms written before the change are then rejected.
 * Java deserialization restores fields without running the constructor below.
 */
public class RecordBean implements Serializable {

    private int ID;
    private int bikeId;
    private String bikeNo;
    /**
     * tradeSum, carbon and calorie are Strings while ridingtime is a double, so summing or
     * comparing them across records needs parsing first.
     */
    private String tradeSum;
    private String carbon;
    private String calorie;
    private String bikeReqToken;
    private String rentTime;
    /**
     * The rent and return points are each kept as a longitude and latitude pair of doubles, with a
     * matching address string.
     */
    private double rentLongitude;
    private double rentLatitude;
    private String rentAddress;
    private String returnTime;
    private double returnLongitude;
    private double returnLatitude;
    private String returnAddress;
    /**
     * timeCost is an int and ridingtime a double; both are filled independently, and neither is
     * derived from rentTime and returnTime.
     */
    private int timeCost;
    private String lockType;
    /**
     * tradeId is an int here, while Rent holds its tradeId as a String.
     */
    private int tradeId;
    /**
     * ridingkm is a String and usingKm a double; they are separate fields, and nothing here keeps
     * them in step.
     */
    private String ridingkm;
    private double ridingtime;
    private double usingKm;
    private String startPoint;
    private String endPoint;

    /**
     * The arguments are positional and mix doubles with Strings. For both points, longitude comes
     * before latitude; returnTime sits between the return coordinates and returnAddress; and
     * ridingtime (a double) comes before ridingkm (a String). Because both coordinates are
     * doubles, swapping them still compiles. There is no no-argument constructor, so callers must
     * supply all 15 values, passing null or 0 for any they lack.
     */
    public RecordBean(String bikeReqToken, double rentLongitude, double rentLatitude, String rentAddress, double returnLongitude, double returnLatitude, String returnTime, String returnAddress, String bikeNo, String tradeSum, String carbon, String calorie, String rentTime, double ridingtime, String ridingkm) {
        this.bikeReqToken = bikeReqToken;
        this.rentLongitude = rentLongitude;
        this.rentLatitude = rentLatitude;
        this.rentAddress = rentAddress;
        this.returnLongitude = returnLongitude;
        this.returnLatitude = returnLatitude;
        this.returnTime = returnTime;
        this.returnAddress = returnAddress;
        this.bikeNo = bikeNo;
        this.tradeSum = tradeSum;
        this.carbon = carbon;
        this.calorie = calorie;
        this.rentTime = rentTime;
        this.ridingtime = ridingtime;
        this.ridingkm = ridingkm;
    }

    public int getBikeId() {
        return bikeId;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public String getBikeReqToken() {
        return bikeReqToken;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getCarbon() {
        return carbon;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public int getID() {
        return ID;
    }

    public String getLockType() {
        return lockType;
    }

    public String getRentAddress() {
        return rentAddress;
    }

    public double getRentLatitude() {
        return rentLatitude;
    }

    public double getRentLongitude() {
        return rentLongitude;
    }

    public String getRentTime() {
        return rentTime;
    }

    public String getReturnAddress() {
        return returnAddress;
    }

    public double getReturnLatitude() {
        return returnLatitude;
    }

    public double getReturnLongitude() {
        return returnLongitude;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public String getRidingkm() {
        return ridingkm;
    }

    public double getRidingtime() {
        return ridingtime;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public int getTimeCost() {
        return timeCost;
    }

    public int getTradeId() {
        return tradeId;
    }

    public String getTradeSum() {
        return tradeSum;
    }

    public double getUsingKm() {
        return usingKm;
    }

    public void setBikeId(int bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public void setBikeReqToken(String bikeReqToken) {
        this.bikeReqToken = bikeReqToken;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setCarbon(String carbon) {
        this.carbon = carbon;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public void setRentAddress(String rentAddress) {
        this.rentAddress = rentAddress;
    }

    public void setRentLatitude(double rentLatitude) {
        this.rentLatitude = rentLatitude;
    }

    public void setRentLongitude(double rentLongitude) {
        this.rentLongitude = rentLongitude;
    }

    public void setRentTime(String rentTime) {
        this.rentTime = rentTime;
    }

    public void setReturnAddress(String returnAddress) {
        this.returnAddress = returnAddress;
    }

    public void setReturnLatitude(double returnLatitude) {
        this.returnLatitude = returnLatitude;
    }

    public void setReturnLongitude(double returnLongitude) {
        this.returnLongitude = returnLongitude;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public void setRidingkm(String ridingkm) {
        this.ridingkm = ridingkm;
    }

    public void setRidingtime(double ridingtime) {
        this.ridingtime = ridingtime;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public void setTimeCost(int timeCost) {
        this.timeCost = timeCost;
    }

    public void setTradeId(int tradeId) {
        this.tradeId = tradeId;
    }

    public void setTradeSum(String tradeSum) {
        this.tradeSum = tradeSum;
    }

    public void setUsingKm(double usingKm) {
        this.usingKm = usingKm;
    }
}
