/*
 * Request with a real name, an ID number and three file keys. The Java parameters are camel case,
 * but the body keys are positive_key, back_key and inhand_key, and all five strings are added
 * unchanged.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "UploadIDPhoto" call: realname, identid, positive_key, back_key, inhand_key.
 */
public class PUploadIDPhoto extends BaseRequest {

    public PUploadIDPhoto(String realname, String identid, String positiveKey, String backKey, String inhandKey) {
        super();
        bodyAdd("realname", realname);
        bodyAdd("identid", identid);
        bodyAdd("positive_key", positiveKey);
        bodyAdd("back_key", backKey);
        bodyAdd("inhand_key", inhandKey);
    }

    @Override
    protected void method() {
        this.method = "UploadIDPhoto";
    }
}
