/*
 * Request carrying the old and the new token strings together. Both are added unchanged, and
 * method() sets the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "UpdateToken" call: oldToken, newToken.
 */
public class PUpdateToken extends BaseRequest {

    public PUpdateToken(String oldToken, String newToken) {
        super();
        bodyAdd("oldToken", oldToken);
        bodyAdd("newToken", newToken);
    }

    @Override
    protected void method() {
        this.method = "UpdateToken";
    }
}
