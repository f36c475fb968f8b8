/*
 * Login request built from an openid string and a device number string, both added unchanged, with
 * method() setting the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "ThirdPartyLogin" call: openid, devicenum.
 */
public class PThirdPartyLogin extends BaseRequest {

    public PThirdPartyLogin(String openid, String devicenum) {
        super();
        bodyAdd("openid", openid);
        bodyAdd("devicenum", devicenum);
    }

    @Override
    protected void method() {
        this.method = "ThirdPartyLogin";
    }
}
