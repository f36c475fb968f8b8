/*
 * Reads a top-level foregift string rather than an "info" object. It is null when that key is
 * absent.
 */
package com.peltevo.dc.http.rdata;

public class RStringData extends RData {

    private String foregift;

    public String getForegift() {
        return foregift;
    }

    public void setForegift(String foregift) {
        this.foregift = foregift;
    }
}
