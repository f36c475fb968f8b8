/*
 * Request carrying a head image key and a nickname, both strings added unchanged, with method()
 * setting the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "UpdateUserInfo" call: headKey, nickName.
 */
public class PUpdateUserInfo extends BaseRequest {

    public PUpdateUserInfo(String headKey, String nickName) {
        super();
        bodyAdd("headKey", headKey);
        bodyAdd("nickName", nickName);
    }

    @Override
    protected void method() {
        this.method = "UpdateUserInfo";
    }
}
