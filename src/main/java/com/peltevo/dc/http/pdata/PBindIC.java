/*
 * Packs an IC card number with a real name and an ID number into one request. The three strings
 * are added unchanged in that order, and method() sets the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "BindIC" call: icNo, realname, idnum.
 */
public class PBindIC extends BaseRequest {

    public PBindIC(String icNo, String realname, String idnum) {
        super();
        bodyAdd("icNo", icNo);
        bodyAdd("realname", realname);
        bodyAdd("idnum", idnum);
    }

    @Override
    protected void method() {
        this.method = "BindIC";
    }
}
