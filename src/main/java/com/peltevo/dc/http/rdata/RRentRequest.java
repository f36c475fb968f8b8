/*
 * Holds a reply whose "info" object gives a deposit amount, a balance and a trade id, all as
 * strings.
 */
package com.peltevo.dc.http.rdata;

public class RRentRequest extends RData {
    // 借车结果

    private InfoBean info;
    public InfoBean getInfo() {
        return info;
    }
    public void setInfo(InfoBean info) {
        this.info = info;
    }
    /**
     * Amounts stay strings, so comparing foregift with balance means parsing both first. Each is
     * null when its key is missing.
     */
    public static class InfoBean {
        private String foregift;//押金金额
        private String balance;
        private String tradeId;
        public String getBalance() {
            return balance;
        }
        public String getForegift() {
            return foregift;
        }
        public String getTradeId() {
            return tradeId;
        }
        public void setBalance(String balance) {
            this.balance = balance;
        }
        public void setForegift(String foregift) {
            this.foregift = foregift;
        }
        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }
    }
}
