/*
 * Request with a real name, a type and an ID number, all strings added unchanged. Type sits
 * between the name and the number here.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "IdentityCheck" call: realname, type, idnum.
 */
public class PIdentityCheck extends BaseRequest {

    public PIdentityCheck(String realname, String type, String idnum) {
        super();
        bodyAdd("realname", realname);
        bodyAdd("type", type);
        bodyAdd("idnum", idnum);
    }

    @Override
    protected void method() {
        this.method = "IdentityCheck";
    }
}
