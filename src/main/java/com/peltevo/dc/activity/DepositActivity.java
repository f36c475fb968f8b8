/*
 * Works out the deposit amount, asks the backend for an Alipay order and runs the payment, tied
 * together through bus replies filtered by activityId. initIntent picks the amount, refreshData
 * asks the server only when none was found, and onClick sends the order request. The RAlipay reply
 * stores the order number and starts PayTask on a worker thread. PayTask's result comes back to
 * payHandler on the main thread, which either shows success, closing the page with RESULT_OK, or
 * cancels the order under the stored number.
 */
package com.peltevo.dc.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.beans.PayResult;
import com.peltevo.dc.callback.DialogConfirmListener;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RAlipay;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetDeposit;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.squareup.otto.Subscribe;

/**
 * Deposit page (page 16; extras int "type", String "forgift"). Shows the deposit to pay: the
 * caller's "forgift", else the one CertifyActivity stored on the user, else the server's
 * (JHGetDeposit, 315). Paying places an Alipay order for it with trade id "1" (a deposit order;
 * "0" is a recharge), pays it through PayTask and, when not paid, reports CancelPay (313) like the
 * recharge page. Paid: RESULT_OK and the page closes.
 */
public class DepositActivity extends ExActivity implements View.OnClickListener {

    /**
     * Empty until a source supplies it; onClick refuses to pay while it is empty.
     */
    private String deposit = "";
    /**
     * Set from the Alipay reply before paying, so a failed payment can cancel that same order.
     */
    private String orderNo = "";
    private TextView tvDeposit;

    private DialogConfirmListener successListener = new DialogConfirmListener() {
        @Override
        public void onConfirm(Dialog dialog) {
            dialog.cancel();
            setResult(RESULT_OK);
            finish();
        }
    };

    /** Alipay's answer, from the pay thread. */
    private Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Created on the main thread with no looper given, so it runs there. Only status
            // "9000" counts as paid; any other result sends CancelPay with the raw result string.
            PayResult result = new PayResult((String) msg.obj);
            if (TextUtils.equals(result.getResultStatus(), "9000")) {
                ActionDispatcher.INSTANCE.showConfirmDialog(DepositActivity.this, getString(R.string.pay_complete),
                        null, successListener, R.string.confirm);
            } else {
                try {
                    apiService.cancelPay(activityId, orderNo, (String) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ActionDispatcher.INSTANCE.showConfirmDialog(DepositActivity.this, getString(R.string.pay_fail),
                        null, null, R.string.confirm);
            }
            return true;
        }
    });

    @Override
    protected void initIntent() {
        String forgift = getIntent().getStringExtra("forgift");
        // A caller's amount wins unless it is empty or CommonUtils counts it as zero. The stored
        // user's deposit comes next; otherwise deposit stays empty for refreshData to fill.
        if (CommonUtils.isNotEmpty(forgift) && !CommonUtils.isZeroNumber(forgift)) {
            deposit = forgift;
        } else if (MyApplication.user != null && CommonUtils.isNotEmpty(MyApplication.user.getDeposit())) {
            deposit = MyApplication.user.getDeposit();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.deposit_title);
        tvDeposit = findViewById(R.id.tvDeposit);
        findViewById(R.id.btnDeposit).setOnClickListener(this);
        tvDeposit.setText(deposit);
    }

    @Override
    protected void refreshData() {
        // Asked for only when neither the intent nor the user supplied an amount, so a known
        // amount is not replaced by the server's.
        if (CommonUtils.isEmpty(deposit)) {
            try {
                apiService.getDeposit(activityId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_deposit;
    }

    @Override
    public void onClick(View view) {
        if (CommonUtils.isEmpty(deposit)) {
            DialogUtils.showToast(this, R.string.deposit_unknown);
            return;
        }
        // The progress dialog stays up until any reply for this page reaches
        // onHttpResponseListener.
        DialogUtils.showProgressIfAlive(this, R.string.loading);
        try {
            apiService.alipay(activityId, deposit, "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAlipay(final String payInfo) {
        // PayTask.pay blocks until the payment ends, so it runs off the main thread and posts its
        // raw result string to payHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(DepositActivity.this).pay(payInfo);
                payHandler.sendMessage(payHandler.obtainMessage(0, result));
            }
        }).start();
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event) {
        Object value = event.value;
        // Replies for other pages share the bus and are ignored here. Every reply for this page
        // ends the progress dialog.
        if (!(value instanceof RData) || ((RData) value).getViewId() != activityId) {
            return;
        }
        DialogUtils.dismissProgress();
        if (value instanceof RAlipay) {
            RAlipay.InfoBean info = ((RAlipay) value).getInfo();
            // An order without pay info cannot be paid, so no payment starts and a toast reports
            // it.
            if (info != null && CommonUtils.isNotEmpty(info.getPayinfo())) {
                orderNo = info.getInnerOrderNo();
                startAlipay(info.getPayinfo());
            } else {
                DialogUtils.showToast(this, R.string.common_server_error_empty);
            }
        } else if (value instanceof RGetDeposit) {
            RGetDeposit.InfoBean info = ((RGetDeposit) value).getInfo();
            if (info != null && CommonUtils.isNotEmpty(info.getDeposit())) {
                deposit = info.getDeposit();
                tvDeposit.setText(deposit);
            }
        } else if (value instanceof RetData && ((RetData) value).getResult() != 0) {
            // A RetData with result 0 is not shown; other results are mapped to text through
            // errorMessages.
            DialogUtils.showToast(this, errorMessages.getErrorMessage(((RetData) value).getResult()));
        } else if (value instanceof ErrorData) {
            DialogUtils.showToast(this, ((ErrorData) value).getInfo());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
