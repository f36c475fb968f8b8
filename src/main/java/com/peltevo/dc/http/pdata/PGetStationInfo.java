/*
 * Request carrying one lock number string, with method() naming the call; RGetStationInfo reads
 * the reply as a station with locks.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetStationInfo" call: lockNo.
 */
public class PGetStationInfo extends BaseRequest {

    public PGetStationInfo(String lockNo) {
        super();
        bodyAdd("lockNo", lockNo);
    }

    @Override
    protected void method() {
        this.method = "GetStationInfo";
    }
}
