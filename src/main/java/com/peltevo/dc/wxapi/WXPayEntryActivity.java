package com.peltevo.dc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltevo.dc.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this screen with the result of a payment; it hands the result to the recharge
 * screen as the broadcast "com.leshare.weixin" (int "code": 0 paid, -1 failed, -2 cancelled;
 * String "msg") and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MyApplication.getInstance().getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.leshare.weixin");
            intent.setPackage(getPackageName());
            intent.putExtra("code", resp.errCode);
            intent.putExtra("msg", resp.errStr);
            sendBroadcast(intent);
        }
        finish();
    }
}
