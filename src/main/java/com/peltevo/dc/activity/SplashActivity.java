/*
 * Entry screen that decides between logging in and going straight to HomeActivity. initIntent
 * stores the screen width and reads the saved user id. With no id, initViews hides the progress
 * view and refreshData opens home after 1000 ms. With an id, refreshData sends a login request. A
 * successful RUserLogin fills the app-wide session fields from the local user database (or saves a
 * new row) and opens home. Failures are shown as toasts, and only those for request 103 go on to
 * open home. The Timer is created in initIntent and cancelled in onDestroy.
 */
package com.peltevo.dc.activity;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.database.UserDao;
import com.peltevo.dc.base.database.UserDaoImpl;
import com.peltevo.dc.base.log.InstallationId;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.beans.User;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RUserLogin;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎
 */
public class SplashActivity extends ExActivity {
    /**
     * Runs the delayed jump. Cancelling it in onDestroy stops a pending jump from opening home
     * after this screen is gone.
     */
    private Timer timer;
    private String accountId = "";
    private String deviceInfo = "";

    @BindView(R.id.layProgress)
    LinearLayout layProgress;

    /**
     * The task runs on the Timer's own thread, not on the thread that scheduled it.
     */
    private void scheduleJump(long delay) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                openHome();
            }
        }, delay);
    }

    private void openHome() {
        openActivity(HomeActivity.class);
        finish();
    }

    private void loadUserInfo() {
        // Replaces any previous session user with one that has only the account id set. The name
        // is filled in below only if a stored row exists.
        MyApplication.user = new User();
        MyApplication.user.setAccountid(accountId);
        UserDao dao = UserDaoImpl.getInstance(this);
        UserModel userModel = dao.getUser(accountId);
        if (null != userModel) {
            MyApplication.user.setName(userModel.name);
            MyApplication.bType = userModel.bType;
            MyApplication.oType = userModel.oType;
            MyApplication.lastTradeTime = userModel.lastTradeTime;
            MyApplication.bikeCode = userModel.bikeCode;
            MyApplication.lockNo = userModel.lockCode;
            // An empty beginTime becomes "0" and so 0L. A non-numeric value makes Long.valueOf
            // throw NumberFormatException.
            MyApplication.beginTime = Long.valueOf(CommonUtils.isEmpty(userModel.beginTime) ? "0" : userModel.beginTime);
            MyApplication.rentalBikeKM = userModel.rentalBikeKM;
            MyApplication.rentalCarbon = CommonUtils.parseDoubleSafe(userModel.rentalCarbon);
            MyApplication.rentalCalorie = CommonUtils.parseDoubleSafe(userModel.rentalCalorie);
            // The bike number is read from the row's version column.
            AppState.currentBikeNo = userModel.version;
        } else {
            // With no stored row, a new row holding only the id is saved. The other MyApplication
            // fields keep whatever values they already had.
            UserModel model = new UserModel(accountId);
            dao.saveUser(model);
        }
        // Home opens whether or not a stored row was found.
        openHome();
    }

    @Override
    protected void initIntent() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The display width is kept in a static field on ActionDispatcher for use elsewhere.
        ActionDispatcher.widthPixels = dm.widthPixels;

        timer = new Timer();
        accountId = AppPreferences.getUserId();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // With no saved id there is no login to wait for, so the progress indicator is hidden.
        if (CommonUtils.isEmpty(accountId)) {
            layProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_splash;
    }

    @Override
    protected void refreshData() {
        if (!CommonUtils.isEmpty(accountId)) {
            deviceInfo = InstallationId.getInstallationId(this);
            try {
                // The login request is tagged with activityId and carries this installation's id.
                apiService.login(activityId, accountId, deviceInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            scheduleJump(1000);
        }
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event) {

        Object dto = event.value;
        // Replies for other screens are dropped. Non-RData events pass through to the type checks.
        if (dto instanceof RData && ((RData) dto).getViewId() != activityId) return;
        DialogUtils.dismissProgress();

        if (dto instanceof RetData) {
            RetData result = (RetData) dto;

            // A zero result is ignored, since a successful login arrives as RUserLogin. A nonzero
            // result shows its message and opens home only for request 103. With any other request
            // code the splash screen stays open.
            if (result.getResult() == 0) { return; }

            DialogUtils.showToast(this, errorMessages.getErrorMessage(result.getResult()));
            if (result.getReqCode() != 103) { return; }
        } else if (dto instanceof RUserLogin) {
            // Prompts are re-enabled and two flags from the reply are stored before the local user
            // data is loaded.
            AppPreferences.setPromptsEnabled(true);
            RUserLogin login = (RUserLogin) dto;
            MyApplication.mianyajin = login.getInfo().getMianyajin();
            MyApplication.userRole = login.getInfo().getUserRole();

            loadUserInfo();
            return;
        } else if (dto instanceof ErrorData) {
            DialogUtils.dismissProgress();
            ErrorData error = (ErrorData) dto;
            DialogUtils.showToast(this, error.getInfo());
            // As with RetData, only a failure of request 103 falls through to open home.
            if (error.getReqCode() != 103) { return; }
        } else {
            return;
        }

        openHome();
    }
}
