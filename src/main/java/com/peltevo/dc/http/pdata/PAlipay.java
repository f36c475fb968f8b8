/*
 * Request carrying a money string and a trade id, both added as the caller passes them, while
 * method() sets the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "Alipay" call: money, tradeId.
 */
public class PAlipay extends BaseRequest {

    public PAlipay(String money, String tradeId) {
        super();
        bodyAdd("money", money);
        bodyAdd("tradeId", tradeId);
    }

    @Override
    protected void method() {
        this.method = "Alipay";
    }
}
