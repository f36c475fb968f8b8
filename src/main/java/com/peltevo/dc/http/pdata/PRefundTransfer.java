/*
 * Request carrying a name and an account string. Both pass through unchanged, and method() sets
 * the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "RefundTransfer" call: name, account.
 */
public class PRefundTransfer extends BaseRequest {

    public PRefundTransfer(String name, String account) {
        super();
        bodyAdd("name", name);
        bodyAdd("account", account);
    }

    @Override
    protected void method() {
        this.method = "RefundTransfer";
    }
}
