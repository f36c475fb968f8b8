/*
 * Request holding only the phone string, added unchanged, while method() supplies the call name
 * for the base request.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetCaptcha" call: phone.
 */
public class PGetCaptcha extends BaseRequest {

    public PGetCaptcha(String phone) {
        super();
        bodyAdd("phone", phone);
    }

    @Override
    protected void method() {
        this.method = "GetCaptcha";
    }
}
