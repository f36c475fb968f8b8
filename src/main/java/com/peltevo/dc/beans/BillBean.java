/*
 * Holds one bill record's id, paid value, trade money, trade type and timestamp through plain
 * getters and setters.
 */
package com.peltevo.dc.beans;

/**
 * 支出与充值账单
 */
public class BillBean {

    private int accountRecordId;
    /**
     * paid, tradeMoney and tradeType are Strings, so comparing or summing them needs parsing.
     */
    private String paid;
    /**
     * timeStamp is a long whose unit is chosen by whoever fills the record; nothing here checks
     * it.
     */
    private long timeStamp;
    private String tradeMoney;
    private String tradeType;

    public int getAccountRecordId() {
        return accountRecordId;
    }

    public String getPaid() {
        return paid;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setAccountRecordId(int accountRecordId) {
        this.accountRecordId = accountRecordId;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

}
