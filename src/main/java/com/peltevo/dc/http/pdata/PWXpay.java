/*
 * Request carrying a money string and a trade id. It has the same fields as PAlipay; only the call
 * name set by method() differs.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "WXpay" call: money, tradeId.
 */
public class PWXpay extends BaseRequest {

    public PWXpay(String money, String tradeId) {
        super();
        bodyAdd("money", money);
        bodyAdd("tradeId", tradeId);
    }

    @Override
    protected void method() {
        this.method = "WXpay";
    }
}
