/*
 * Holds an account's balance figures and its list of PackageBean entries, with plain getters and
 * setters and no derived values.
 */
package com.peltevo.dc.beans;

import java.util.List;

public class AccountBalance {

    /**
     * balance, discount, foregift and voucher are Strings, so any arithmetic on them needs parsing
     * first, unlike refundAmount and the rental totals, which are doubles.
     */
    private String balance;
    private String discount;
    private String foregift;
    /**
     * Stays null until setPackageList is called, so callers that iterate it must check for null.
     */
    private List<PackageBean> packageList;
    /**
     * prepay is an int while the other amounts are Strings or doubles, so it holds only whole
     * numbers.
     */
    private int prepay;
    private double refundAmount;
    private double rentalCalorie;
    private double rentalCarbon;
    private double rentalRidingKm;
    private String voucher;

    public String getBalance() {
        return balance;
    }

    public String getDiscount() {
        return discount;
    }

    public String getForegift() {
        return foregift;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<PackageBean> getPackageList() {
        return packageList;
    }

    public int getPrepay() {
        return prepay;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public double getRentalCalorie() {
        return rentalCalorie;
    }

    public double getRentalCarbon() {
        return rentalCarbon;
    }

    public double getRentalRidingKm() {
        return rentalRidingKm;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setForegift(String foregift) {
        this.foregift = foregift;
    }

    public void setPackageList(List<PackageBean> packageList) {
        this.packageList = packageList;
    }

    public void setPrepay(int prepay) {
        this.prepay = prepay;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRentalCalorie(double rentalCalorie) {
        this.rentalCalorie = rentalCalorie;
    }

    public void setRentalCarbon(double rentalCarbon) {
        this.rentalCarbon = rentalCarbon;
    }

    public void setRentalRidingKm(double rentalRidingKm) {
        this.rentalRidingKm = rentalRidingKm;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

}
