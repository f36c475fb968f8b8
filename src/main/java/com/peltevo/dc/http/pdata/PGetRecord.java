package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "GetRecord" call: pagesize, page, id.
 */
public class PGetRecord extends BaseRequest {

    public PGetRecord(Integer pagesize, Integer page, Integer id) {
        super();
        // A null value leaves the key out.
        if (pagesize != null)
            bodyAdd("pagesize", pagesize.intValue());
        if (page != null)
            bodyAdd("page", page.intValue());
        if (id != null)
            bodyAdd("id", id.intValue());
    }

    @Override
    protected void method() {
        this.method = "GetRecord";
    }
}
