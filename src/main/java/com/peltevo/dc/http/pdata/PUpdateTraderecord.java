/*
 * Request sending a trade id with distance, carbon and calorie values. All four arrive as strings
 * already formatted by the caller, so this class does no number formatting.
 */
package com.peltevo.dc.http.pdata;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * Body of the "UpdateTraderecord" call: tradeId, ridingkm, carbon, calorie.
 */
public class PUpdateTraderecord extends BaseRequest {

    public PUpdateTraderecord(String tradeId, String ridingkm, String carbon, String calorie) {
        super();
        bodyAdd("tradeId", tradeId);
        bodyAdd("ridingkm", ridingkm);
        bodyAdd("carbon", carbon);
        bodyAdd("calorie", calorie);
    }

    @Override
    protected void method() {
        this.method = "UpdateTraderecord";
    }
}
