/*
 * Request for stations around a position. Latitude and longitude arrive already formatted as
 * strings, so no rounding or number formatting happens here.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetAroundStationInfo" call: latitude, longitude.
 */
public class PGetAroundStationInfo extends BaseRequest {

    public PGetAroundStationInfo(String latitude, String longitude) {
        super();
        bodyAdd("latitude", latitude);
        bodyAdd("longitude", longitude);
    }

    @Override
    protected void method() {
        this.method = "GetAroundStationInfo";
    }
}
