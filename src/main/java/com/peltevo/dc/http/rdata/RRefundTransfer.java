/*
 * Carries a single float under "info", which reads 0.0 when that key is absent.
 */
package com.peltevo.dc.http.rdata;

public class RRefundTransfer extends RData {
    private float info;
    public float getInfo() {
        return info;
    }
    public void setInfo(float info) {
        this.info = info;
    }
}
