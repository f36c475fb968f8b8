/*
 * Request that sends a position as two doubles, latitude then longitude. They are added as
 * numbers, unlike the string coordinates of PGetAroundStationInfo.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "UploadLocation" call: latitude, longitude.
 */
public class PUploadLocation extends BaseRequest {

    public PUploadLocation(double latitude, double longitude) {
        super();
        bodyAdd("latitude", latitude);
        bodyAdd("longitude", longitude);
    }

    @Override
    protected void method() {
        this.method = "UploadLocation";
    }
}
