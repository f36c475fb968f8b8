/*
 * Holds a user profile under "info". It covers names, a head image URL, a photo check flag, a user
 * number, and totals for ride distance, calories and carbon. It also holds the current package's
 * number, name and time span, plus a list of PackageBean entries.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.PackageBean;

import java.util.List;

public class RGetUserInfo extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private String username;
        private String nickName;
        /**
         * Distance is a String while the calories and carbon below are doubles, so this one must
         * be parsed before the three totals can be combined. A missing distance is null, while a
         * missing calorie or carbon value is 0.0.
         */
        private String rentalBikeKM;
        private double rentalCalorie;
        private double rentalCarbon;
        private String headUrl;
        /**
         * This is an int that reads 0 when the key is absent, so a 0 sent by the response and a
         * missing key look the same.
         */
        private int photoCheck;
        /**
         * The current package is flattened into four strings, separate from packageList. Nothing
         * checks that packageNo matches any entry of that list, and the start and end times stay
         * unparsed strings.
         */
        private String packageNo;
        private String packageName;
        private String userNo;
        private String packageStartTime;
        private String packageEndTime;

        private List<PackageBean> packageList;

        public String getHeadUrl() {
            return headUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPackageEndTime() {
            return packageEndTime;
        }

        public List<PackageBean> getPackageList() {
            return packageList;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPackageNo() {
            return packageNo;
        }

        public String getPackageStartTime() {
            return packageStartTime;
        }

        public int getPhotoCheck() {
            return photoCheck;
        }

        public String getRentalBikeKM() {
            return rentalBikeKM;
        }

        public double getRentalCalorie() {
            return rentalCalorie;
        }

        public double getRentalCarbon() {
            return rentalCarbon;
        }

        public String getUserNo() {
            return userNo;
        }

        public String getUsername() {
            return username;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPackageEndTime(String packageEndTime) {
            this.packageEndTime = packageEndTime;
        }

        public void setPackageList(List<PackageBean> packageList) {
            this.packageList = packageList;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPackageNo(String packageNo) {
            this.packageNo = packageNo;
        }

        public void setPackageStartTime(String packageStartTime) {
            this.packageStartTime = packageStartTime;
        }

        public void setPhotoCheck(int photoCheck) {
            this.photoCheck = photoCheck;
        }

        public void setRentalBikeKM(String rentalBikeKM) {
            this.rentalBikeKM = rentalBikeKM;
        }

        public void setRentalCalorie(double rentalCalorie) {
            this.rentalCalorie = rentalCalorie;
        }

        public void setRentalCarbon(double rentalCarbon) {
            this.rentalCarbon = rentalCarbon;
        }

        public void setUserNo(String userNo) {
            this.userNo = userNo;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }
}
