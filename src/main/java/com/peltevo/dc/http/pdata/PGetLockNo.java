/*
 * Request for a scanned bike's lock: the bike number goes in as a string and eflag as a boolean,
 * not as text.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetLockNo" call: bikeNo, eflag.
 */
public class PGetLockNo extends BaseRequest {

    public PGetLockNo(String bikeNo, boolean eflag) {
        super();
        bodyAdd("bikeNo", bikeNo);
        bodyAdd("eflag", eflag);
    }

    @Override
    protected void method() {
        this.method = "GetLockNo";
    }
}
