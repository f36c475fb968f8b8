/*
 * Single-field request: the system string is added under one key, and method() fills in the call
 * name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetAllStations" call: system.
 */
public class PGetAllStations extends BaseRequest {

    public PGetAllStations(String system) {
        super();
        bodyAdd("system", system);
    }

    @Override
    protected void method() {
        this.method = "GetAllStations";
    }
}
