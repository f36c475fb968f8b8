/*
 * Request pairing a lock number with a phone number, both strings added as given, with method()
 * setting the call name.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "RentRequest" call: lockNo, phone.
 */
public class PRentRequest extends BaseRequest {

    public PRentRequest(String lockNo, String phone) {
        super();
        bodyAdd("lockNo", lockNo);
        bodyAdd("phone", phone);
    }

    @Override
    protected void method() {
        this.method = "RentRequest";
    }
}
