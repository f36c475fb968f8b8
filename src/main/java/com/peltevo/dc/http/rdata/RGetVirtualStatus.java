/*
 * Holds an "info" object describing one trade: bike, lock and station identifiers, a rent time, a
 * trade id and an integer status.
 */
package com.peltevo.dc.http.rdata;

public class RGetVirtualStatus extends RData {
    private ResultBean info;
    public ResultBean getInfo() {
        return info;
    }
    public void setInfo(ResultBean info) {
        this.info = info;
    }
    /**
     * All identifiers are strings, so leading zeros or non-numeric ids survive as sent. Only
     * status is an int, and it reads 0 when its key is missing.
     */
    public static class ResultBean {
        private String bikeId;
        private String lockId;
        /**
         * This is left as the response's text and is not parsed into a date here.
         */
        private String rentTime;
        private String stationCode;
        private int status;
        private String tradeId;
        public String getBikeId() {
            return bikeId;
        }
        public String getLockId() {
            return lockId;
        }
        public String getRentTime() {
            return rentTime;
        }
        public String getStationCode() {
            return stationCode;
        }
        public int getStatus() {
            return status;
        }
        public String getTradeId() {
            return tradeId;
        }
        public void setBikeId(String bikeId) {
            this.bikeId = bikeId;
        }
        public void setLockId(String lockId) {
            this.lockId = lockId;
        }
        public void setRentTime(String rentTime) {
            this.rentTime = rentTime;
        }
        public void setStationCode(String stationCode) {
            this.stationCode = stationCode;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }

    }
}
