/*
 * Registration request made of phone, device number and captcha strings, added unchanged in that
 * order. method() sets the call name, and RUserRegister reads the reply.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "UserRegister" call: phone, devicenum, captcha.
 */
public class PUserRegister extends BaseRequest {

    public PUserRegister(String phone, String devicenum, String captcha) {
        super();
        bodyAdd("phone", phone);
        bodyAdd("devicenum", devicenum);
        bodyAdd("captcha", captcha);
    }

    @Override
    protected void method() {
        this.method = "UserRegister";
    }
}
