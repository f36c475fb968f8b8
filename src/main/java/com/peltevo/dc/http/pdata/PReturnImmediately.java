/*
 * Request carrying one trip id string. Nothing is checked or converted before it is added, and
 * method() names the call.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "ReturnImmediately" call: tripId.
 */
public class PReturnImmediately extends BaseRequest {

    public PReturnImmediately(String tripId) {
        super();
        bodyAdd("tripId", tripId);
    }

    @Override
    protected void method() {
        this.method = "ReturnImmediately";
    }
}
