/*
 * Serializable holder for rental settings: the double values freeTime, unit, up and unitPrice,
 * keys and encryptionKey, reminder and server times, a URL and the lock type, with accessors only.
 */
package com.peltevo.dc.beans;

import java.io.Serializable;

public class Rent implements Serializable {

    /**
     * freeTime, unit, up and unitPrice are doubles, and this class neither computes nor enforces
     * any relation between them.
     */
    private double freeTime;
    private double unit;
    private String keys;
    /**
     * encryptionKey is an int while keys is a String; the two are stored independently.
     */
    private int encryptionKey;
    private double up;
    /**
     * tradeId is a String here but an int in RecordBean, so moving it between the two needs
     * parsing or formatting.
     */
    private String tradeId;
    private double unitPrice;
    /**
     * reminderTime and serverTime are ints whose units are chosen by whoever fills the object;
     * they are not checked here.
     */
    private int reminderTime;
    private String url;
    private int serverTime;
    private String lockType;

    public int getEncryptionKey() {
        return encryptionKey;
    }

    public double getFreeTime() {
        return freeTime;
    }

    public String getKeys() {
        return keys;
    }

    public String getLockType() {
        return lockType;
    }

    public int getReminderTime() {
        return reminderTime;
    }

    public int getServerTime() {
        return serverTime;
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

    public String getUrl() {
        return url;
    }

    public void setEncryptionKey(int encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public void setFreeTime(double freeTime) {
        this.freeTime = freeTime;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public void setReminderTime(int reminderTime) {
        this.reminderTime = reminderTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUp(double up) {
        this.up = up;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
