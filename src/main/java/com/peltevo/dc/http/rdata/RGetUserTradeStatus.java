/*
 * Carries one UserTradeStatus from the response's "info" key, alongside the fields inherited from
 * RData.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.UserTradeStatus;

public class RGetUserTradeStatus extends RData {
    private UserTradeStatus info;

    public UserTradeStatus getInfo() {
        return info;
    }

    public void setInfo(UserTradeStatus info) {
        this.info = info;
    }
}
