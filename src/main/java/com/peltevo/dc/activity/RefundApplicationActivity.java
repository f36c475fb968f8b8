/*
 * Collects an account (et_alp) and a name for a refund transfer and submits them after the user
 * confirms. A debounced button click checks that both fields are non-empty. It then shows a
 * confirmation dialog whose accept action shows a progress dialog and calls
 * apiService.refundTransfer. onHttpResponseListener closes the progress dialog and either reports
 * success and closes the screen, or shows the error and leaves the form open for another try.
 */
package com.peltevo.dc.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltevo.dc.R;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.util.DebouncedClickListener;
import com.peltevo.dc.util.DebouncedViewClickListener;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RRefundTransfer;
import com.peltevo.dc.http.rdata.RetData;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public final class RefundApplicationActivity extends ExActivity {
    /**
     * Maps view ids (boxed) to the views found for them. It is created on first use by getView.
     */
    private HashMap viewCache;

    /**
     * Returns the cached view for an id, looking it up with findViewById only on a miss. A null
     * lookup result is stored, but since get then returns null, the next call looks it up again.
     */
    public View getView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();

        this.setupActionBar();
        this.setTitle(R.string.refund_title);

        Button btnConfirm = (Button)this.getView(R.id.btn_confirm);
        // Rapid repeat clicks go to onRapidClick, which does nothing, so only single clicks
        // validate and submit.
        btnConfirm.setOnClickListener(new DebouncedViewClickListener() {
            @Override
            protected void onRapidClick(View v) {
            }

            @Override
            protected void onSingleClick(View v) {
                // Checks the account first and then the name. A toast names the first empty field,
                // and no dialog is shown.
                if (TextUtils.isEmpty(((EditText)RefundApplicationActivity.this.getView(R.id.et_alp)).getText())) {
                    DialogUtils.showToast(RefundApplicationActivity.this, "支付宝账户不能为空");
                } else if (TextUtils.isEmpty(((EditText)RefundApplicationActivity.this.getView(R.id.et_name)).getText())) {
                    DialogUtils.showToast(RefundApplicationActivity.this, "姓名不能为空");
                } else {
                    // The confirmation text is built from the current contents of both fields. The
                    // request reads them again after acceptance.
                    String msg = RefundApplicationActivity.this.getString(R.string.refund_dialog, ((EditText)RefundApplicationActivity.this.getView(R.id.et_alp)).getText().toString(), ((EditText)RefundApplicationActivity.this.getView(R.id.et_name)).getText().toString());
                    DialogUtils.showConfirm(RefundApplicationActivity.this, msg, new DebouncedClickListener() {
                        @Override
                        protected void onClickIgnored(DialogInterface dialog, int which) {
                        }

                        @Override
                        protected void onClickAccepted(DialogInterface dialog, int which) {
                            // The dialog is closed before the request is sent, so it is not left
                            // open behind the progress dialog.
                            dialog.cancel();

                            try {
                                DialogUtils.showProgressIfAlive(RefundApplicationActivity.this, R.string.refund_submission);
                                // The request is tagged with activityId, which the response
                                // handler matches against.
                                RefundApplicationActivity.this.apiService.refundTransfer(RefundApplicationActivity.this.activityId, ((EditText)RefundApplicationActivity.this.getView(R.id.et_alp)).getText().toString(), ((EditText)RefundApplicationActivity.this.getView(R.id.et_name)).getText().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_refund_application;
    }

    @Subscribe
    public final void onHttpResponseListener(Events.WrappedEvent<Object> event) {
        Object dto = event.value;
        // The handler proceeds for events that are not RData or whose view id matches this screen,
        // and closes the progress dialog for each of them.
        if (!(dto instanceof RData) || ((RData)dto).getViewId() == this.activityId) {
            DialogUtils.dismissProgress();
            if (dto instanceof RetData) {
                // For a RetData, result 0 means success: a toast is shown and the screen finishes.
                // Any other code is turned into text by errorMessages.
                if (((RetData)dto).getResult() == 0) {
                    DialogUtils.showToast(this, "提交成功，等待审核");
                    this.finish();
                } else {
                    DialogUtils.showToast(this, errorMessages.getErrorMessage(((RetData)dto).getResult()));
                }
            } else if (dto instanceof RRefundTransfer) {
                // For an RRefundTransfer, getInfo is shown followed by the yuan unit "元" both on
                // success and on failure. Only success finishes the screen.
                if (((RRefundTransfer)dto).getResult() == 0) {
                    DialogUtils.showToast(this, "提交成功，待审核金：:" + ((RRefundTransfer)dto).getInfo() + "元");
                    this.finish();
                } else {
                    DialogUtils.showToast(this, errorMessages.getErrorMessage(((RRefundTransfer)dto).getResult()) + ":" + ((RRefundTransfer)dto).getInfo() + "元");
                }
            } else {
                // Types other than ErrorData are ignored. An ErrorData only shows its text, and
                // the form stays open.
                if (!(dto instanceof ErrorData)) {
                    return;
                }

                DialogUtils.showToast(this, ((ErrorData)dto).getInfo());
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
