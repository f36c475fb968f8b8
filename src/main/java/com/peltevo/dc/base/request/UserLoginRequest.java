package com.peltevo.dc.base.request;

/**
 * 用户登陆
 */

public class UserLoginRequest extends BaseRequest {

    public UserLoginRequest(String phone, String randomNum) {
        super();
        bodyAdd("phone",phone);
        bodyAdd("devicenum", randomNum);
        // The body carries phone, devicenum and a fixed appname; a null phone or randomNum is left
        // out.
        bodyAdd("appname", "peltevo");
    }

    @Override
    protected void method() {
        this.method = "UserLogin";
    }
}
