/*
 * Request combining three strings with an int time. The time is added as a number rather than as
 * text, and the strings are added unchanged in the order shown.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "Rent" call: bikeReqToken, bikeCode, bikeKey, time.
 */
public class PRent extends BaseRequest {

    public PRent(String bikeReqToken, String bikeCode, String bikeKey, int time) {
        super();
        bodyAdd("bikeReqToken", bikeReqToken);
        bodyAdd("bikeCode", bikeCode);
        bodyAdd("bikeKey", bikeKey);
        bodyAdd("time", time);
    }

    @Override
    protected void method() {
        this.method = "Rent";
    }
}
