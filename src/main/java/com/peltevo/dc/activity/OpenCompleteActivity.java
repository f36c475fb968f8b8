/*
 * Shows the result of a finished ride. initViews fills the money and process texts with zero
 * placeholders, and refreshData asks the server for the riding result. The response handler then
 * writes cost, minutes and distance and builds a RecordBean for the detail screen. The buttons
 * share an invite, open the detail screen once a record exists, or dispatch the feedback action,
 * and RetData or ErrorData failures are shown as toasts.
 */
package com.peltevo.dc.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.beans.RecordBean;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetRidingResult;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;

public class OpenCompleteActivity extends ExActivity {
    @BindView(R.id.tvMoney)
    TextView tvMoney;
    @BindView(R.id.tvProcess)
    TextView tvProcess;
    @BindView(R.id.ivOption)
    ImageView ivOption;
    @BindView(R.id.tvState)
    TextView tvState;
    @BindView(R.id.btnShare)
    Button btnShare;
    @BindView(R.id.btnDetail)
    Button btnDetail;
    @BindView(R.id.tvFeedback)
    TextView tvFeedback;

    private int type = 0;
    /**
     * Stays null until an RGetRidingResult arrives; the detail button only shows a toast while it
     * is null.
     */
    private RecordBean record = null;

    @Override
    protected void initIntent() {
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
        }
    }

    /**
     * Opens the share dialog with the app name as title, the invite text formatted with that name,
     * a link and a logo image.
     */
    private void share() {
        String app_name = getString(R.string.app_name);
        String invite_share_text = getString(R.string.invite_share_text, app_name);
        String invite_share_url = "https://share.example/app/m-index.html";
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(app_name);
        oks.setTitleUrl(invite_share_url);
        oks.setText(invite_share_text);
        oks.setImageUrl("https://share.example/app/images/logo.png");
        oks.setUrl(invite_share_url);
        oks.show(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        setTitle(R.string.return_title);
        // Zero placeholders remain until the riding result arrives.
        tvMoney.setText(getString(R.string.return_money, "0"));
        tvProcess.setText(getString(R.string.return_process, "0", "0"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_bike_return;
    }

    @Override
    protected void refreshData() {
        try {
            // The answer arrives in onHttpResponseListener, tagged with this activityId.
            apiService.getRidingResult(activityId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.btnShare, R.id.btnDetail, R.id.tvFeedback})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShare:
                share();
                break;
            case R.id.btnDetail:
                if (record != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("carRecord", record);
                    // Passes the record under "carRecord" with action 12.
                    ActionDispatcher.INSTANCE.dispatch(12, bundle);
                } else {
                    DialogUtils.showToast(this, R.string.return_record_empty);
                }
                break;
            case R.id.tvFeedback:
                ActionDispatcher.INSTANCE.dispatch(21, null);
                break;
        }
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event) {
        // The progress dialog is dismissed for every event, before responses for other screens are
        // filtered out.
        DialogUtils.dismissProgress();
        Object o = event.value;
        if (o instanceof RData && ((RData) o).getViewId() != activityId) {
            return;
        }

        String message;

        if (o instanceof RetData) {
            RetData retData = (RetData) o;
            // Result 0 means success with nothing to show.
            if (retData.getResult() == 0) {
                return;
            }
            message = errorMessages.getErrorMessage(retData.getResult());
        } else if (o instanceof RGetRidingResult) {
            RGetRidingResult ridingResult = (RGetRidingResult) o;
            RGetRidingResult.InfoBean info = ridingResult.getInfo();
            tvMoney.setText(getString(R.string.return_money, info.getCost()));
            // Riding time is divided by 60 and formatted with one decimal, e.g. 150 gives 150 /
            // 60.0 = 2.5.
            tvProcess.setText(getString(R.string.return_process, CommonUtils.formatOneDecimal(info.getRidingtime() / 60.0), info.getRidingkm()));

            // Arguments are positional and must follow RecordBean's constructor order.
            record = new RecordBean(
                    info.getBikeReqToken(),
                    info.getRentLongitude(),
                    info.getRentLatitude(),
                    info.getRentAddress(),
                    info.getReturnLongitude(),
                    info.getReturnLatitude(),
                    info.getReturnTime(),
                    info.getReturnAddress(),
                    info.getBikeNo(),
                    info.getCost(),
                    info.getCarbon(),
                    info.getCalorie(),
                    info.getRentTime(),
                    info.getRidingtime(),
                    info.getRidingkm()
            );

            // Logs the ride token with MyApplication's rental km, carbon and calorie values at
            // error level.
            AppLog.logError(
                    "OpenCompleteActivity",
                    info.getBikeReqToken()
                            + "," + MyApplication.rentalBikeKM
                            + "," + String.valueOf(MyApplication.rentalCarbon)
                            + "," + String.valueOf(MyApplication.rentalCalorie)
            );
            // Returns early so no toast follows a successful result.
            return;
        } else if (o instanceof ErrorData) {
            ErrorData errorData = (ErrorData) o;
            message = errorData.getInfo();
        } else {
            // Any other event type is ignored.
            return;
        }

        DialogUtils.showToast(this, message);
    }

    /**
     * 点击返回按钮触发事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
