/*
 * Holds one user's account data in a single mutable object: id, role and token strings, money
 * amounts kept as text, profile name and avatar, ride totals, two card beans and a package list.
 * Getters and setters store and return values unchanged, with no checks. clear() wipes most of
 * this state in place, so the same instance can be emptied and then filled again.
 */
package com.peltevo.dc.beans;

import com.peltevo.dc.base.log.ObjectUtils;

import java.util.List;

public class User{
    /**
     * Fields with no initializer start as null, while name, token, businessid, headpicpath and
     * nickName start as empty strings.
     */
    private String accountid;
    private String name = "";
    private String userrole;
    /**
     * Money values are kept as strings and are never parsed or checked in this class.
     */
    private String balance;
    private String boundary;
    private String deposit;
    private String voucher;
    private String foregift;
    private String token = "";
    private String businessid = "";
    private String headpicpath = ""; //头像路径，网络地址
    private String nickName = "";
    private int photoCheck;

    private double rentalCarbon; //碳减排
    private double rentalCalorie;
    /**
     * Distance is text, while carbon and calorie are doubles, so clear() resets distance to an
     * empty string rather than 0.
     */
    private String rentalBikeKM;

    private ICBean icBean;
    private IDBean idBean;

    private List<PackageBean> packageList;

    private double refundAmount;//押金退款金额

    /**
     * Resets the identity, token, money and profile strings to empty text, and resets the ride
     * totals and photoCheck to 0. It leaves boundary, deposit, icBean, idBean and refundAmount as
     * they were, so a cleared user still reports those values. After clear(), accountid reads as
     * an empty string rather than the null that a new User holds.
     */
    public void clear() {
        accountid = "";
        userrole = "";
        balance = "";
        voucher = "";
        foregift = "";
        token = "";
        businessid = "";
        name = "";
        nickName = "";
        headpicpath = "";

        rentalCarbon = 0;
        rentalCalorie = 0;
        rentalBikeKM = "";
        photoCheck = 0;

        // The list is emptied in place before the field is dropped. Because setPackageList stores
        // the given reference and getPackageList returns it, any caller still holding that list
        // also sees it emptied. When ObjectUtils.isEmpty reports the list as empty, the field
        // keeps its reference.
        if (!ObjectUtils.isEmpty(packageList)) {
            packageList.clear();
            packageList = null;
        }
    }
    public String getAccountid() {
        return accountid;
    }

    public String getBalance() {
        return balance;
    }

    public String getBoundary() {
        return boundary;
    }

    public String getBusinessid() {
        return businessid;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getForegift() {
        return foregift;
    }

    public List<PackageBean> getPackageList() {
        return packageList;
    }

    public String getToken() {
        return token;
    }

    public String getUserrole() {
        return userrole;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBoundary(String boundary) {
        this.boundary = boundary;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setForegift(String foregift) {
        this.foregift = foregift;
    }

    public void setPackageList(List<PackageBean> packageList) {
        this.packageList = packageList;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserrole(String userrole) {
        this.userrole = userrole;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadpicpath() {
        return headpicpath;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadpicpath(String headpicpath) {
        this.headpicpath = headpicpath;
    }

    public int getPhotoCheck() {
        return photoCheck;
    }

    public void setPhotoCheck(int photoCheck) {
        this.photoCheck = photoCheck;
    }

    public double getRentalCarbon() {
        return rentalCarbon;
    }

    public void setRentalCarbon(double rentalCarbon) {
        this.rentalCarbon = rentalCarbon;
    }

    public double getRentalCalorie() {
        return rentalCalorie;
    }

    public void setRentalCalorie(double rentalCalorie) {
        this.rentalCalorie = rentalCalorie;
    }

    public String getRentalBikeKM() {
        return rentalBikeKM;
    }

    public void setRentalBikeKM(String rentalBikeKM) {
        this.rentalBikeKM = rentalBikeKM;
    }

    public ICBean getIcBean() {
        return icBean;
    }

    public IDBean getIdBean() {
        return idBean;
    }

    public void setIcBean(ICBean icBean) {
        this.icBean = icBean;
    }

    public void setIdBean(IDBean idBean) {
        this.idBean = idBean;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public double getRefundAmount() {
        return refundAmount;
    }
}
