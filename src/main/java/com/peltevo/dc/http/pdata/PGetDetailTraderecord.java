/*
 * Request that picks one record by its bike request token, the single string added. The route text
 * in the reply is what BikeTrajectoryList reads.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetDetailTraderecord" call: bikeReqToken.
 */
public class PGetDetailTraderecord extends BaseRequest {

    public PGetDetailTraderecord(String bikeReqToken) {
        super();
        bodyAdd("bikeReqToken", bikeReqToken);
    }

    @Override
    protected void method() {
        this.method = "GetDetailTraderecord";
    }
}
