/*
 * Feedback request in which the text fields go in as strings. The picture key is sent under
 * pic_key rather than picKey, and the position is added as two doubles, longitude before latitude.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "SendFeedback" call: type, bikeNo, fcontent, pic_key, lng, lat.
 */
public class PSendFeedback extends BaseRequest {

    public PSendFeedback(String type, String bikeNo, String fcontent, String picKey, double lng, double lat) {
        super();
        bodyAdd("type", type);
        bodyAdd("bikeNo", bikeNo);
        bodyAdd("fcontent", fcontent);
        bodyAdd("pic_key", picKey);
        bodyAdd("lng", lng);
        bodyAdd("lat", lat);
    }

    @Override
    protected void method() {
        this.method = "SendFeedback";
    }
}
