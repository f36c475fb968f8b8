package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "QueryPackage" call (no parameters).
 */
public class PQueryPackage extends BaseRequest {

    public PQueryPackage() {
        super();
    }

    @Override
    protected void method() {
        this.method = "QueryPackage";
    }
}
