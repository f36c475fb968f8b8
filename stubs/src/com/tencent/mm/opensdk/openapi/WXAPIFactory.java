/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta). The real
 * SDK pays through the WeChat app and its servers, which do not exist here, so the AAR is left out
 * of the build. A PayReq is answered the way WeChat answers: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with the result, which the activity reads back through
 * handleIntent. The answer is "not paid" (errCode -1) unless a test's own call has set a Payer
 * that pays the order.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    /** Pays one order; true = paid. */
    public interface Payer {
        boolean pay(PayReq req);
    }

    /** Set only by a test; null means nobody pays. */
    public static volatile Payer payer;

    private static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_MSG = "_wxapi_baseresp_errstr";
    private static final String KEY_PREPAY = "_wxapi_payresp_prepayid";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                Payer p = payer;
                boolean paid = p != null && p.pay(pay);
                Intent intent = new Intent();
                intent.setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(KEY_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                intent.putExtra(KEY_CODE, paid ? 0 : -1);
                intent.putExtra(KEY_MSG, paid ? "" : "not paid");
                intent.putExtra(KEY_PREPAY, pay.prepayId);
                app.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(KEY_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(KEY_CODE, -1);
                resp.errStr = intent.getStringExtra(KEY_MSG);
                resp.prepayId = intent.getStringExtra(KEY_PREPAY);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
