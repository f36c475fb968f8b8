/*
 * Collects a name and ID number, validates them and sends an identity check to the server; replies
 * arrive on the event bus and decide where the user goes next. On the first resume, if the user
 * has no foregift recorded, it also fetches balance and deposit so that finishAfterBind can tell
 * whether a deposit already exists. The menu item and the bind button both run the same
 * validate-then-request path. The caller's "type" extra is either passed on to the next step or
 * decides whether this screen stays open.
 */
package com.peltevo.dc.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.beans.AccountBalance;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetBalance;
import com.peltevo.dc.http.rdata.RGetDeposit;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.validation.impl.CardFieldValidator;
import com.peltevo.dc.validation.impl.NameFieldValidator;

/**
 * 实名认证
 */
public class CertifyActivity extends ExActivity {

    private static final String TAG = "CertifyActivity";

    private NameFieldValidator nameWatcher;
    private CardFieldValidator idWatcher;
    private TextInputEditText  nameInput;
    private TextInputEditText  idInput;
    private Button             bindButton;
    private String             name;
    private String             idNumber;
    /**
     * Read from the caller's "type" extra, with 0 when absent; in finishAfterBind, a value of 0
     * together with an existing foregift keeps this screen open.
     */
    private int                type  = 0;

    @Override
    protected void initIntent() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.certify_title);
        nameInput = findViewById(R.id.inputName);
        idInput = findViewById(R.id.inputIC);
        bindButton = findViewById(R.id.btnBind);
        
        // The validators watch typing and are queried again by validateInput when the user
        // submits.
        nameWatcher = new NameFieldValidator(nameInput);
        nameInput.addTextChangedListener(nameWatcher);

        idWatcher = new CardFieldValidator(idInput);
        idInput.addTextChangedListener(idWatcher);
        bindButton.setOnClickListener(bindClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_certify;
    }

    @Override
    protected void refreshData() {
        try {
            // A non-empty foregift means the balance is already known, so nothing is fetched and
            // no progress dialog is shown.
            if (!CommonUtils.isEmpty(MyApplication.user.getForegift())) {
                return;
            }
            DialogUtils.showProgressIfAlive(this, R.string.certify_fetch_info);
            apiService.getBalance(activityId);
            apiService.getDeposit(activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_certify, menu);
        return true;
    }

    @Subscribe
    public void onHttpResponseListener(final Events.WrappedEvent event) {
        Object value = event.value;
        // Replies tagged with another screen's view id are ignored; values that are not RData pass
        // this check.
        if (value instanceof RData && ((RData) value).getViewId() != this.activityId) {
            return;
        }
        DialogUtils.dismissProgress();

        if (value instanceof RetData) {
            RetData resp = (RetData) value;
            // Success with request code 301 falls through to setResult and finishAfterBind;
            // success for any other request is ignored here.
            if (resp.getResult() == 0) {
                if (resp.getReqCode() != 301) {
                    return;
                }
            }
            else {
                String resultMsg = errorMessages.getErrorMessage(resp.getResult());
                // A failure with request code 301 and result -5 is handled like success; every
                // other failure only shows the mapped error message.
                if (resp.getReqCode() == 301 && resp.getResult() == -5) {
                    setResult(RESULT_OK);
                    finishAfterBind();
                }
                else {
                    DialogUtils.showToast(this, resultMsg);
                }
                return;
            }
            setResult(RESULT_OK);
            finishAfterBind();
        } else if (value instanceof RGetBalance) {
            DialogUtils.dismissProgress();
            RGetBalance balanceReply = (RGetBalance) value;
            AccountBalance balance = balanceReply.getInfo();
            // Copies the fetched figures into the shared user so finishAfterBind can read the
            // foregift later.
            MyApplication.user.setBalance(balance.getBalance());
            MyApplication.user.setForegift(balance.getForegift());
            MyApplication.user.setVoucher(balance.getVoucher());
            MyApplication.user.setPackageList(balance.getPackageList());
            MyApplication.user.setRefundAmount(balance.getRefundAmount());
        } else if (value instanceof RGetDeposit) {
            RGetDeposit deposit = (RGetDeposit) value;
            RGetDeposit.InfoBean info = deposit.getInfo();
            if (info != null && ObjectUtils.isNotNull(MyApplication.user)) {
                MyApplication.user.setDeposit(info.getDeposit());
                MyApplication.user.setBoundary(info.getBoundary());
            }
        } else if (value instanceof ErrorData) {
            DialogUtils.showToast(this, ((ErrorData)value).getInfo());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_CANCELED);
            finish();
            break;
        case R.id.menu_certify:
            // On invalid input validateInput has already shown a toast, so only the default menu
            // handling runs.
            if (!validateInput()) {
                return super.onOptionsItemSelected(item);
            }
            try {
                DialogUtils.showProgress(this, R.string.certify_progress, false);
                // The third argument is the fixed string "1"; the reply comes back through
                // onHttpResponseListener.
                apiService.identityCheck(activityId, name, "1", idNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Bind button path, the same as the menu item; clicks from any other view id are ignored.
     */
    private View.OnClickListener bindClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btnBind:
                if (!validateInput()) {
                    return;
                }
                try {
                    DialogUtils.showProgress(CertifyActivity.this, R.string.certify_progress, false);
                    apiService.identityCheck(activityId, name, "1", idNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };

    private boolean validateInput() {
        int messageResId = 0;
        // Stores the raw field text in name and idNumber, which the identityCheck call then sends.
        name = nameInput.getText().toString();
        idNumber = idInput.getText().toString();

        boolean error = true;
        // Checks run in order and the first failure wins: empty name or ID, then an invalid name,
        // then an invalid ID. For example, a valid name with an empty ID shows certify_name_empty.
        if (CommonUtils.isEmpty(name) || CommonUtils.isEmpty(idNumber)) {
            messageResId = R.string.certify_name_empty;
        }
        else if (!nameWatcher.validate()) {
            messageResId = R.string.error_invalid_name;
        }
        else if (!idWatcher.validate()) {
            messageResId = R.string.error_invalid_card;
        }
        else {
            error = false;
        }

        if (error) {
            DialogUtils.showToast(this, messageResId);
        }
        return !error;
    }

    /**
     * 实名认证之后, 根据是否已存在押金决定下一步
     */
    private void finishAfterBind() {
        // 判断是否已存在押金
        if (CommonUtils.isEmpty(MyApplication.user.getForegift()) || CommonUtils.isZeroNumber(MyApplication.user.getForegift())) {
            // With no foregift, or a zero one, this dispatches action 16 with this screen's type
            // and then closes.
            Bundle param = new Bundle();
            param.putInt("type", type);
            ActionDispatcher.INSTANCE.dispatch(16, param);
        }
        else {
            // 有押金, type 为 0 时不关闭当前界面
            if (type == 0) {
                ActionDispatcher.INSTANCE.dispatch(17, null);
                return;
            }
        }

        // 关闭界面
        finish();
    }
}
