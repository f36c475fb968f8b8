/*
 * Base for the response types here, holding the result, request code and view id they share.
 */
package com.peltevo.dc.http.rdata;

public abstract class RData {

    private int viewId;
    private int reqCode;
    /**
     * Starts at -901 rather than the int default 0, so it keeps that value when no result is
     * parsed or set.
     */
    private int result = -901;

    public int getReqCode() {
        return reqCode;
    }

    public int getResult() {
        return result;
    }

    public int getViewId() {
        return viewId;
    }

    public void setReqCode(int reqCode) {
        this.reqCode = reqCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }
}
