/*
 * Request carrying a real name and an ID number string, added unchanged. method() sets the call
 * name, and RVirtualRegister reads the reply.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "VirtualRegister" call: realname, idnum.
 */
public class PVirtualRegister extends BaseRequest {

    public PVirtualRegister(String realname, String idnum) {
        super();
        bodyAdd("realname", realname);
        bodyAdd("idnum", idnum);
    }

    @Override
    protected void method() {
        this.method = "VirtualRegister";
    }
}
