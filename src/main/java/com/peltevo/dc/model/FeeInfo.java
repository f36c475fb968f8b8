/*
 * Public, mutable record of a fee amount with its title and remark; the constructor only stores
 * the three values.
 */
package com.peltevo.dc.model;

public class FeeInfo {

    public double amount;
    public String title;
    public String remark;

    public FeeInfo(double amount, String title, String remark) {
        this.amount = amount;
        this.title = title;
        this.remark = remark;
    }
}
