/*
 * Carries one AccountBalance read from the response's "info" key, alongside the shared result
 * fields.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.AccountBalance;

public class RGetBalance extends RData {
    private AccountBalance info;
    public AccountBalance getInfo() {
        return info;
    }
    public void setInfo(AccountBalance info) {
        this.info = info;
    }
}
