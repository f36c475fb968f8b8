/*
 * Request carrying an order number and a message string, both added as given, with method()
 * setting the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "CancelPay" call: orderNo, msg.
 */
public class PCancelPay extends BaseRequest {

    public PCancelPay(String orderNo, String msg) {
        super();
        bodyAdd("orderNo", orderNo);
        bodyAdd("msg", msg);
    }

    @Override
    protected void method() {
        this.method = "CancelPay";
    }
}
