/*
 * Describes one package entry as held in AccountBalance's packageList: ids, name, product name,
 * cost, start and end times, memo, sell status and an effective time. It has no logic beyond its
 * accessors.
 */
package com.peltevo.dc.beans;

public class PackageBean {

    /**
     * BProductId and packageNo are ints, while cost is a String and effectiveTime a double, so
     * only the ints can be compared without parsing.
     */
    private int BProductId;
    private String cost;
    private double effectiveTime;
    /**
     * Start and end times are Strings, so ordering or comparing them requires parsing into a date
     * type first.
     */
    private String packageEndTime;
    private String packageMemo;
    private String packageName;
    private int packageNo;
    private String packageStartTime;
    private String productName;
    /**
     * sellStatus is a String, and no accepted values are checked here.
     */
    private String sellStatus;

    public int getBProductId() {
        return BProductId;
    }

    /**
     * Returned unparsed, so formatting the cost is left to the caller.
     */
    public String getCost() {
        return cost;
    }

    public double getEffectiveTime() {
        return effectiveTime;
    }

    public String getPackageEndTime() {
        return packageEndTime;
    }

    public String getPackageMemo() {
        return packageMemo;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackageNo() {
        return packageNo;
    }

    public String getPackageStartTime() {
        return packageStartTime;
    }

    public String getProductName() {
        return productName;
    }

    public String getSellStatus() {
        return sellStatus;
    }

    public void setBProductId(int BProductId) {
        this.BProductId = BProductId;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setEffectiveTime(double effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setPackageEndTime(String packageEndTime) {
        this.packageEndTime = packageEndTime;
    }

    public void setPackageMemo(String packageMemo) {
        this.packageMemo = packageMemo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    public void setPackageStartTime(String packageStartTime) {
        this.packageStartTime = packageStartTime;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSellStatus(String sellStatus) {
        this.sellStatus = sellStatus;
    }
}
