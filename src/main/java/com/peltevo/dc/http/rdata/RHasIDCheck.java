/*
 * Carries one IDBean taken from the response's "info" key.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.IDBean;

public class RHasIDCheck extends RData {

    private IDBean info;

    public IDBean getInfo() {
        return info;
    }

    public void setInfo(IDBean info) {
        this.info = info;
    }
}
