/*
 * Holds the summary of one ride under "info": rent and return times, addresses and coordinates,
 * distance, duration, calories, carbon, cost, balance, trade sum, bike number and a request token.
 * The types are mixed: coordinates and ride time are doubles, while distance, calories, carbon and
 * money amounts are strings that callers must parse or show as given.
 */
package com.peltevo.dc.http.rdata;

public class RGetRidingResult extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    /**
     * No field is annotated, so every field name must match its JSON key as written, including the
     * lowercase ridingkm and ridingtime.
     */
    public static class InfoBean {
        /**
         * This is held as a String, so summing or comparing distances means parsing it first, and
         * a missing key gives null rather than 0.
         */
        private String ridingkm;    // 骑行公里数
        private String rentTime;
        private String returnTime;
        /**
         * A missing coordinate stays 0.0, which cannot be told apart from a real 0.0 reading. The
         * same holds for the return coordinates and ridingtime.
         */
        private double rentLatitude;
        private String calorie;
        private double rentLongitude;
        /**
         * Unlike rentTime and returnTime, which are strings, the duration is a double. Its unit is
         * whatever the response sends, and nothing here converts between it and the two
         * timestamps.
         */
        private double ridingtime;

        private String returnAddress;
        private double returnLatitude;
        private String rentAddress;
        private String bikeReqToken;
        /**
         * Like cost and tradeSum, this is a String, so the text received, for example "12.50", is
         * kept as written rather than converted to a floating-point value.
         */
        private String balance;     // 余额
        private String cost;
        private String bikeNo;
        private String carbon;
        private double returnLongitude;
        private String tradeSum;
        public String getBalance() {
            return balance;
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
        public String getCost() {
            return cost;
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
        public String getTradeSum() {
            return tradeSum;
        }
        public void setBalance(String balance) {
            this.balance = balance;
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
        public void setCost(String cost) {
            this.cost = cost;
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
        public void setTradeSum(String tradeSum) {
            this.tradeSum = tradeSum;
        }
    }
}
