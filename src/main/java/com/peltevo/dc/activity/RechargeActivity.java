/*
 * Lets the user top up a balance with Alipay or WeChat Pay. An amount is picked from a grid or
 * typed, the server is asked for an order, and the returned pay data is handed to the matching
 * SDK. Results come back on three paths: the Alipay worker thread, a broadcast carrying code and
 * msg, and the 306 server reply. Each is turned into a Message for handler, which shows the
 * outcome dialog. selectedIndex and suppressWatch keep the grid selection and the text field in
 * step, and a success dialog sets RESULT_OK and closes the screen.
 */
package com.peltevo.dc.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.adapter.StringListAdapter;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.AccountBalance;
import com.peltevo.dc.beans.PayBean;
import com.peltevo.dc.beans.PayResult;
import com.peltevo.dc.callback.DialogConfirmListener;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RAlipay;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetBalance;
import com.peltevo.dc.http.rdata.RWXpay;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.widget.ReceiverUtils;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class RechargeActivity extends ExActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = "RechargeActivity";

    /**
     * Preset amounts shown in the grid, in this order. Position 0, "100", is the one preselected
     * when the balance is zero.
     */
    private String[] amounts = new String[] {"100", "50", "20", "10"};
    /**
     * Grid position currently selected, or -1 for none. selectAmount sets it, and moneyWatcher
     * resets it when the user edits the text.
     */
    private int selectedIndex = -1;

    private PayBean payBean = null;
    /**
     * Inner order number from the last RWXpay reply. It is sent back with cancelPay when the
     * broadcast reports failure or cancel.
     */
    private String orderNo = "";
    /**
     * Amount passed in the intent extra "balance"; it stays "0" when the extra is absent.
     */
    private String balance = "0";
    @BindView(R.id.etMoney)
    EditText etMoney;
    @BindView(R.id.gridview)
    GridView mGridView;
    @BindView(R.id.ivPay)
    ImageView ivPay;
    @BindView(R.id.tvPay)
    TextView tvPay;
    @BindView(R.id.btnRecharge)
    TextView tvRecharge;
    @BindView(R.id.cbCause)
    AppCompatCheckBox cbCause;
    private IWXAPI wxApi;
    /**
     * Set just before selectAmount changes the text, so the next beforeTextChanged keeps the grid
     * selection; that call then resets the flag to false.
     */
    private boolean suppressWatch = false;
    private StringListAdapter amountAdapter;

    /**
     * Used for success and for the Alipay "8000" case. It cancels the dialog, returns RESULT_OK to
     * the starting activity and closes this screen.
     */
    DialogConfirmListener successListener = new DialogConfirmListener() {

        @Override
        public void onConfirm(Dialog dialog) {
            dialog.cancel();

            setResult(RESULT_OK);
            finish();
        }
    };

    DialogConfirmListener closeListener = new DialogConfirmListener() {

        @Override
        public void onConfirm(Dialog dialog) {
            dialog.cancel();
        }
    };

    /**
     * Tapping a new cell selects it and writes its amount into the field, with the cursor at the
     * end. Tapping the selected cell again clears the selection but leaves the text. In that
     * second branch no text change follows, so suppressWatch stays true until the user's next
     * edit; that edit then leaves the already cleared selection alone.
     */
    private void selectAmount(int position) {
        suppressWatch = true;
        if(position != selectedIndex) {
            selectedIndex = position;
            amountAdapter.setSelectedPosition(selectedIndex);
            String s = amountAdapter.getItem(selectedIndex);
            etMoney.setText(s);
            etMoney.setSelection(s.length());
        } else {
            selectedIndex = -1;
            amountAdapter.setSelectedPosition(selectedIndex);
        }
    }

    private TextWatcher moneyWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A change not caused by selectAmount means the user typed, so any grid selection is
            // cleared.
            if(!suppressWatch) {
                if(selectedIndex != -1) {
                    selectedIndex = -1;
                    amountAdapter.setSelectedPosition(selectedIndex);
                }
            } else {
                suppressWatch = false;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps at most two decimals. "12.345" has three digits after the dot at index 2, so
            // it is cut to subSequence(0, 5), which is "12.34". Each setText here runs the watcher
            // again on the new text.
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    etMoney.setText(s);
                    etMoney.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." with the cursor after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                etMoney.setText(s);
                etMoney.setSelection(2);
            }

            // A leading zero may only be followed by a dot: "05" is cut back to "0", while "0.5"
            // is kept.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    etMoney.setText(s.subSequence(0, 1));
                    etMoney.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private BroadcastReceiver payReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code defaults to 0, which handler treats as success. The code and message
            // are forwarded as message 3, so the dialog is shown from handler.
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("msg");
            Message message = handler.obtainMessage();
            message.what = 3;
            message.arg1 = code;
            message.obj = msg;

            handler.sendMessage(message);
        }
    };

    private void launchWxPay(RWXpay.InfoBean infoBean) {
        // Every PayReq field is copied as received from the server reply; nothing is computed or
        // signed here.
        PayReq request = new PayReq();
        request.appId = infoBean.getAppid();
        request.partnerId = infoBean.getPartnerid();
        request.prepayId= infoBean.getPrepayid();
        request.packageValue = infoBean.getPackageX();
        request.nonceStr = infoBean.getNoncestr();
        request.timeStamp = infoBean.getTimestamp();
        request.sign= infoBean.getSign();
        wxApi.sendReq(request);

    }

    private void startAlipay(final String payInfo, final String tradeNo) {
        // The pay call runs on a new thread. Its result string reaches handler as message 2, with
        // ";tradeNo={...}" appended, and case 2 then passes payResult.getTradeNo() to cancelPay.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                if(handler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = result + ";tradeNo={" + tradeNo + "}";
                    handler.sendMessage(msg);
                }
            }
        };

        new Thread(payRunnable).start();
    }

    /**
     * Only requests the balance. The RGetBalance branch of onHttpResponseListener applies the
     * response. Called on every onResume.
     */
    private void requestBalance() {
        try {
            apiService.getBalance(activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags other than visa, wx and alipay leave the icon and label unchanged.
     */
    private void updatePayIcon() {
        if("visa".equals(payBean.getTag())) {
            ivPay.setBackgroundResource(R.drawable.visa_bg);
            tvPay.setText("");
        } else if("wx".equals(payBean.getTag())) {
            ivPay.setBackgroundResource(R.drawable.weixin);
            tvPay.setText(R.string.recharge_wxpay);
        } else if("alipay".equals(payBean.getTag())) {
            ivPay.setBackgroundResource(R.drawable.zhifubao);
            tvPay.setText(R.string.recharge_alipay);
        }
    }

    /**
     * When the box is unchecked, this also shows the clause toast before returning false.
     */
    private boolean isClauseChecked() {
        if(cbCause.isChecked()) {
            return true;
        }

        DialogUtils.showToast(this, R.string.login_clause);
        return false;
    }

    private void initHandler() {
        // Handles three message kinds: 3 from payReceiver, 2 from the Alipay thread and 4 from the
        // 306 server reply. Exceptions inside are caught and logged, so a bad message only ends
        // its own handling.
        handler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                try {
                    switch (message.what) {
                        case 3:
                            int code = message.arg1;
                            // Codes other than 0, -1 and -2 show nothing.
                            if(0 == code) {
                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_complete),
                                        null, successListener, R.string.confirm);

                            } else if(-1 == code) {
                                try {
                                    // Failure and cancel both report orderNo and the received
                                    // message back to the server before their dialog is shown.
                                    apiService.cancelPay(activityId, orderNo, (String) message.obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                String payMsg = (String)message.obj;
                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_fail),
                                        payMsg, closeListener, R.string.confirm);
                            } else if(-2 == code) {
                                try {
                                    apiService.cancelPay(activityId, orderNo, (String) message.obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this,
                                        getString(R.string.pay_cancel), null, closeListener, R.string.confirm);
                            }
                            break;
                        case 2:
                            PayResult payResult = new PayResult((String)message.obj);
                            String resultInfo = payResult.getResult();
                            String resultStatus = payResult.getResultStatus();

                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_complete),
                                        null, successListener, R.string.confirm);
                            } else {
                                // “8000”代表支付结果还在等待确认
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_confirming),
                                            null, successListener, R.string.confirm);
                                } else {
                                    // Any status other than 9000 or 8000 cancels using the trade
                                    // number taken from the string built in startAlipay.
                                    try {
                                        apiService.cancelPay(activityId, payResult.getTradeNo(), (String)message.obj);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // 其他值判断为支付失败
                                    ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_fail),
                                            null, closeListener, R.string.confirm);
                                }
                            }

                            // Re-enables the button that onClick disabled for Alipay, whatever the
                            // outcome.
                            tvRecharge.setEnabled(true);
                            break;
                        case 4: {
                            // onHttpResponseListener only ever sends arg1 as 0. The -1 and -2
                            // branches show dialogs without a listener.
                            int resultCode = message.arg1;
                            if(0 == resultCode) {
                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_complete),
                                        null, successListener, R.string.confirm);
                            } else if(-1 == resultCode) {
                                String payMsg = (String)message.obj;
                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this, getString(R.string.pay_fail),
                                        payMsg, null, R.string.confirm);
                            } else if(-2 == resultCode) {
                                ActionDispatcher.INSTANCE.showConfirmDialog(RechargeActivity.this,
                                        getString(R.string.pay_cancel), null, null, R.string.confirm);
                            }
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logError("error.alipay", e.toString());
                }

                super.handleMessage(message);
            }
        };

        // The receiver is registered here and removed again in onDestroy.
        ReceiverUtils.registerReceiver(this, payReceiver, "com.leshare.weixin");
    }

    @Override
    protected void initIntent() {
        if(getIntent() != null && getIntent().hasExtra("balance")) {
            balance = getIntent().getStringExtra("balance");
        }

        initHandler();
        wxApi = MyApplication.getInstance().getWxApi();
        amountAdapter = new StringListAdapter(this, amounts);

        // The last chosen method is kept in AppPreferences; when none is saved, Alipay is the
        // default.
        String payTag = AppPreferences.getPay();
        if(CommonUtils.isNotEmpty(payTag)) {
            payBean = new PayBean(payTag);
        } else {
            payBean = new PayBean("alipay");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.recharge_title);

        etMoney.addTextChangedListener(moneyWatcher);
        mGridView.setAdapter(amountAdapter);
        mGridView.setOnItemClickListener(this);

        updatePayIcon();
        // A zero balance preselects the first amount. With balance "0", selectAmount(0) finds 0 !=
        // -1, sets selectedIndex to 0 and writes "100". Otherwise the balance itself is shown as
        // the amount.
        if (CommonUtils.isZeroNumber(balance)) {
            selectAmount(0);
        } else {
            etMoney.setText(balance);
            etMoney.setSelection(balance.length());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_recharge;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Request 1 is the method picker opened from layPay. The chosen PayBean is saved
                // to preferences and the icon is refreshed.
                if(RESULT_OK == resultCode) {
                    if(data != null) {
                        payBean = data.getParcelableExtra("pay");
                        AppPreferences.setPay(payBean.getTag());
                        updatePayIcon();
                    }
                }
                break;
        }
    }

    @Override
    @OnClick({R.id.layPay, R.id.btnRecharge, R.id.tvCause})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layPay:
                Bundle bundle = new Bundle();
                bundle.putString("pay", payBean.getTag());
                ActionDispatcher.INSTANCE.startPageForResult(25, bundle, 1);
                break;
            case R.id.tvCause:
                Bundle args = new Bundle();
                // Page 3 receives a URL and a title, which it uses to show the agreement.
                args.putString("web_url", "https://app.rental.example/docs/recharge_agreement.txt");
                args.putString("title", getString(R.string.recharge_agreement_protocol));

                ActionDispatcher.INSTANCE.startPage(3, args);
                break;
            case R.id.btnRecharge:
                // Checks run in order: first the clause box, then a non-empty amount. The trimmed
                // text is sent as it stands.
                if(!isClauseChecked()) {
                    return;
                }

                String money = etMoney.getText().toString().trim();
                if(CommonUtils.isEmpty(money)) {
                    DialogUtils.showToast(this, R.string.recharge_money_hint);
                    return;
                }

                // Only alipay and wx start a request; any other tag, such as visa, does nothing
                // after the checks.
                if("alipay".equals(payBean.getTag())) {
                    DialogUtils.showProgressIfAlive(this, R.string.loading);
                    try {
                        // The button is disabled only on the Alipay path. It is enabled again by
                        // handler case 2, by a failed RetData, by ErrorData or by an empty RAlipay
                        // reply.
                        tvRecharge.setEnabled(false);
                        apiService.alipay(activityId, money, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if("wx".equals(payBean.getTag())) {
                    DialogUtils.showProgressIfAlive(this, R.string.loading);
                    try {
                        // WeChat Pay leaves the button enabled. The progress dialog closes when
                        // the RWXpay reply arrives.
                        apiService.wxPay(activityId, money, "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, payReceiver);
        super.onDestroy();
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event) {
        Object value = event.value;

        // Replies for another screen are dropped before the progress dialog is touched; values
        // that are not RData are not filtered.
        if (value instanceof RData) {
            /* 判断是否为另一个界面的请求 */
            if (((RData) value).getViewId() != activityId) {
                return;
            }
        }

        if(value instanceof RetData) {
            RetData retData = (RetData)value;

            if(0 == retData.getResult()) {
                // A successful 306 reply is routed through handler as message 4 with arg1 0, which
                // shows the success dialog.
                if(retData.getReqCode() == 306) {
                    Message message = handler.obtainMessage();
                    message.what = 4;
                    message.arg1 = 0;
                    handler.sendMessage(message);
                }
            } else {
                String message = errorMessages.getErrorMessage(retData.getResult());
                // Errors for request 313 are not toasted, but the button is still re-enabled.
                if(retData.getReqCode() != 313) {
                    DialogUtils.showToast(this, message);
                }
                tvRecharge.setEnabled(true);
            }
        } else if(value instanceof RAlipay) {
            RAlipay data = (RAlipay)value;
            RAlipay.InfoBean info = data.getInfo();
            // Returns before the dismissProgress at the end, so the progress dialog is left as it
            // is while Alipay runs; an empty pay info closes it here.
            if(ObjectUtils.isNotNull(info) && !CommonUtils.isEmpty(info.getPayinfo())) {
                startAlipay(info.getPayinfo(), info.getInnerOrderNo());
                return;
            } else {
                DialogUtils.showToast(this, R.string.common_server_error_empty);
                tvRecharge.setEnabled(true);
                DialogUtils.dismissProgress();
                return;
            }
        } else if(value instanceof RWXpay) {
            RWXpay data = (RWXpay)value;
            RWXpay.InfoBean info = data.getInfo();

            if(ObjectUtils.isNotNull(info)) {
                // Saved so that a later failure or cancel broadcast can cancel this order.
                orderNo = info.getInnerOrderNo();
                launchWxPay(info);
            } else {
                DialogUtils.showToast(this, R.string.common_server_error_empty);
            }
        } else if(value instanceof ErrorData || value instanceof ErrorData) {
            ErrorData data = (ErrorData)value;
            DialogUtils.showToast(this, data.getInfo());
            tvRecharge.setEnabled(true);
        } else if(value instanceof RGetBalance) {
            RGetBalance data = (RGetBalance)value;
            AccountBalance info = data.getInfo();

            // Prepay 0 lets the user choose any amount. A non-zero prepay hides the grid and fixes
            // the field to that value; for example, prepay 50 writes "50".
            if(info.getPrepay() == 0) {
                mGridView.setVisibility(View.VISIBLE);
                etMoney.setEnabled(true);
            } else {
                mGridView.setVisibility(View.GONE);
                etMoney.setEnabled(false);
                etMoney.setText(info.getPrepay() + "");
            }
        }

        // Every branch reaches this line except RAlipay, which returns earlier.
        DialogUtils.dismissProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        selectAmount(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen; the call still continues on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the balance is requested again each time the screen comes
        // back to the front.
        requestBalance();
        super.onResume();
    }
}
