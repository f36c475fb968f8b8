package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetFeedbackReply" call: page, bikeNo.
 */
public class PGetFeedbackReply extends BaseRequest {

    public PGetFeedbackReply(Integer page, String bikeNo) {
        super();
        // A null value leaves the key out.
        if (page != null)
            bodyAdd("page", page.intValue());
        bodyAdd("bikeNo", bikeNo);
    }

    @Override
    protected void method() {
        this.method = "GetFeedbackReply";
    }
}
