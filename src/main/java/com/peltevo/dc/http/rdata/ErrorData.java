package com.peltevo.dc.http.rdata;

/**
 * A call that got no usable reply (transport error, HTTP error status or unreadable data); info is
 * the text to show.
 */
public class ErrorData extends RData {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
