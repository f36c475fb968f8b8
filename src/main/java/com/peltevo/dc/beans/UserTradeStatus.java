/*
 * Carries the state of one trade: trade, bike and lock identifiers, the last trade time and the
 * usage as strings, the pricing parameters as doubles, and an int status code. It implements
 * Serializable and declares no serialVersionUID. The default ID is therefore derived from the
 * class structure, and adding or removing fields changes it.
 */
package com.peltevo.dc.beans;

import java.io.Serializable;

public class UserTradeStatus  implements Serializable{

    /**
     * String fields start as null, unlike the numbers, so readers must handle null for any field
     * that was never set.
     */
    private String tradeId ;
    private String bikeNo ;
    private String lockNo ;
    /**
     * Times and usage are kept as unparsed text; this class does no formatting or arithmetic on
     * them.
     */
    private String lastTradeTime ;
    private String usingKM ;
    private String usingTime ;

    /**
     * All five pricing values start at 0, so an instance that was never filled in reports zero
     * price, unit, free time, reminder time and ratio.
     */
    private double unitPrice = 0 ;  //每小时的价格
    private double unit  = 0;  //有效时间，即开始计费的时间后面是多少时间为一个计算单位
    private double freeTime = 0 ;  //最开始的免费时间。如一小时内免费。
    private double reminderTime = 0 ; //账单的精准时间
    private double up = 0;//每次计价的获取比例
    
    /**
     * The setter accepts any int; this class does not interpret the value.
     */
    private int userTradeStatus;

    public String getBikeNo() {
        return bikeNo;
    }

    public double getFreeTime() {
        return freeTime;
    }

    public String getLastTradeTime() {
        return lastTradeTime;
    }

    public String getLockNo() {
        return lockNo;
    }

    public double getReminderTime() {
        return reminderTime;
    }

    public String getTradeId() {
        return tradeId;
    }

    public double getUnit() {
        return unit;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getUp() {
        return up;
    }

    public String getUsingKM() {
        return usingKM;
    }

    public String getUsingTime() {
        return usingTime;
    }

    public int getUserTradeStatus() {
        return userTradeStatus;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public void setFreeTime(double freeTime) {
        this.freeTime = freeTime;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public void setLockNo(String lockNo) {
        this.lockNo = lockNo;
    }

    public void setReminderTime(double reminderTime) {
        this.reminderTime = reminderTime;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUp(double up) {
        this.up = up;
    }

    public void setUsingKM(String usingKM) {
        this.usingKM = usingKM;
    }

    public void setUsingTime(String usingTime) {
        this.usingTime = usingTime;
    }

    public void setUserTradeStatus(int userTradeStatus) {
        this.userTradeStatus = userTradeStatus;
    }
}
