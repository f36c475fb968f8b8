/*
 * Shows an amount passed in by the caller and closes with RESULT_OK however the user leaves.
 * initIntent copies the "money" extra into a field and initViews puts it on screen. The OK button,
 * the back key and the action-bar home item all end in finishWithOk.
 */
package com.peltevo.dc.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltevo.dc.R;
import com.peltevo.dc.util.CommonUtils;

public class WithdrawActivity extends ExActivity {
    private static final String TAG = "WithdrawActivity";

    @BindView(R.id.btnOk)
    TextView btnOk;
    @BindView(R.id.tvMoney)
    TextView tvMoney;

    /**
     * Stays "0" when the intent has no "money" extra. A present key with a null value replaces it
     * with null.
     */
    private String money = "0";

    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initIntent() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("money")) {
                money = bundle.getString("money");
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.withdraw_title);
        // The text is set only when money passes isNotEmpty; otherwise tvMoney keeps its layout
        // text. It shows the extra only if initIntent has filled money before this runs.
        if (CommonUtils.isNotEmpty(money)) {
            tvMoney.setText(money);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_withdraw;
    }

    @Override
    public void onBackPressed() {
        finishWithOk();
    }

    @OnClick
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btnOk:
                finishWithOk();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithOk();
        }
        // super still runs after finishing, so the base class also handles the home item.
        return super.onOptionsItemSelected(item);
    }
}
