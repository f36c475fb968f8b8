/*
 * Request with four strings: lock number, phone, order number and captcha, each added unchanged in
 * that order. method() sets the call name, and RRentCaptcha holds the reply.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "RentCaptcha" call: lockNo, phone, orderNo, captcha.
 */
public class PRentCaptcha extends BaseRequest {

    public PRentCaptcha(String lockNo, String phone, String orderNo, String captcha) {
        super();
        bodyAdd("lockNo", lockNo);
        bodyAdd("phone", phone);
        bodyAdd("orderNo", orderNo);
        bodyAdd("captcha", captcha);
    }

    @Override
    protected void method() {
        this.method = "RentCaptcha";
    }
}
