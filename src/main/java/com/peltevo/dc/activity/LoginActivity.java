/*
 * Drives a sign-in screen where the user enters a phone number or email, requests a code, puts a 4
 * to 6 character value in the password field and registers, or signs in through ShareSDK's Wechat
 * or Facebook platforms. Requests go through apiService, and replies arrive as Otto events in
 * onHttpResponseListener, which advances one chain: a register or third-party reply leads to
 * saveUserAndLogin, then the ID check request, then the balance request, whose reply picks the
 * next screen through ActionDispatcher. A Timer thread counts down the code-request wait and posts
 * each second to CountdownHandler, which updates the views. startCountdown, stopCountdown and the
 * timer task share the activity's lock around countdownTimer and countdown.
 */
package com.peltevo.dc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.database.UserDao;
import com.peltevo.dc.base.database.UserDaoImpl;
import com.peltevo.dc.base.log.InstallationId;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.beans.AccountBalance;
import com.peltevo.dc.beans.User;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RGetBalance;
import com.peltevo.dc.http.rdata.RHasIDCheck;
import com.peltevo.dc.http.rdata.RThirdPartyLogin;
import com.peltevo.dc.http.rdata.RUserRegister;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.torvato.permission.PermissionHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves both as the click listener for the bound views and as the PlatformActionListener that
 * loginWithPlatform attaches to a ShareSDK platform.
 */
public class LoginActivity extends ExActivity implements View.OnClickListener, PlatformActionListener {

    @BindView(R.id.etName)
    EditText etName;

    @BindView(R.id.etPwd)
    EditText etPwd;

    @BindView(R.id.btnLogin)
    Button btnLogin;

    @BindView(R.id.cbCause)
    AppCompatCheckBox cbCause;

    @BindView(R.id.btnCode)
    TextView tvCode;

    /**
     * Non-null only while a countdown runs; it is read and written under the activity's lock, and
     * null tells a late tick to do nothing.
     */
    private Timer countdownTimer;

    /**
     * Seconds left in the code-request wait, decremented before each post, so the first tick shows
     * 59 and the 60th shows 0, after which it returns to 60.
     */
    private long countdown = 60;

    private CountdownHandler countdownHandler;

    /**
     * Applies countdown values on the looper of the thread that constructs it (the no-argument
     * Handler constructor binds that looper), so Timer-thread ticks reach the views through it;
     * the weak reference lets the activity be collected while messages are queued.
     */
    private static class CountdownHandler extends Handler {

        /**
         * Static, so every CountdownHandler instance reads the activity given to the most recently
         * constructed one.
         */
        private static WeakReference<LoginActivity> activityRef;

        public CountdownHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Only messages with what 1, as built by postCountdown, carry a second count in obj.
            if (message.what != 1) return;

            long seconds = (Long) message.obj;

            LoginActivity activity = activityRef.get();

            if (activity != null) {
                // Zero ends the wait: the fetch label returns and both the button and the name
                // field, disabled in onClick, are enabled again; the null checks cover views
                // already cleared by unbind.
                if (seconds == 0) {
                    if (activity.tvCode != null) {
                        activity.tvCode.setText(R.string.login_code_fetch);
                        activity.tvCode.setEnabled(true);
                    }
                    if (activity.etName != null) {
                        activity.etName.setEnabled(true);
                    }

                } else if (activity.tvCode != null) {
                    // Any other value, for example 42, is formatted into the per-second label.
                    activity.tvCode.setText(activity.getString(R.string.login_code_second, seconds));
                }
            }
        }
    }

    /**
     * Hands the remaining seconds to countdownHandler, so countdownHandler must already exist;
     * initIntent creates it.
     */
    private void postCountdown(long seconds) {
        Message message = countdownHandler.obtainMessage();
        message.what = 1;
        // obtainMessage ties the message to this handler; obj boxes the seconds as a Long, which
        // handleMessage casts back.
        message.obj = seconds;
        countdownHandler.sendMessage(message);
    }

    /**
     * Account entered on screen, first filled from the stored user id in initIntent and replaced
     * by onClick or checkInput before a request uses it.
     */
    private String phone = "";
    private String password = "";
    /**
     * Installation id sent with the register and third-party login requests.
     */
    private String deviceToken = "";

    @Override
    protected void initIntent() {
        super.initIntent();

        // Must exist before any countdown tick or onStop, since both reach postCountdown.
        countdownHandler = new CountdownHandler(this);

        phone = AppPreferences.getUserId();
        PermissionHelper.getInstance().requestManifestPermissions(this, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupActionBar();
        // Stays disabled until a reply with request code 101 and result 0 arrives in
        // onHttpResponseListener.
        btnLogin.setEnabled(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_ui_login;
    }

    @Override
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCode:
                // The trimmed text is kept in phone, so the code request and a later register call
                // use the same value unless checkInput reads it again.
                phone = etName.getText().toString().trim();
                if (CommonUtils.isEmpty(phone)) {
                    DialogUtils.showToast(this, R.string.login_phone_empty);

                } else if (CommonUtils.isPhoneNumber(phone) || CommonUtils.isEmail(phone)) {
                    try {
                        // The button and name field are locked before the timer starts so the
                        // number cannot change while a code is pending; if getCaptcha throws, the
                        // exception is only printed and the countdown keeps running.
                        tvCode.setEnabled(false);
                        etName.setEnabled(false);
                        startCountdown();
                        apiService.getCaptcha(activityId, phone);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    DialogUtils.showToast(this, R.string.login_phone_valid);
                }
                break;

            case R.id.btnLogin:
                // checkInput runs first and fills phone and password; because of short-circuiting,
                // the clause toast appears only after the input has passed.
                if (!checkInput() || !isClauseChecked()) {
                    return;
                }

                try {
                    DialogUtils.showProgressIfAlive(this, R.string.login_process);
                    // The progress dialog stays up until onHttpResponseListener dismisses it when
                    // the reply arrives.
                    deviceToken = InstallationId.getInstallationId(this);
                    apiService.userRegister(activityId, phone, deviceToken, password);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.tvWx:
                // Both platform logins also require the accepted clause; loginWithPlatform then
                // shows progress and starts authorization.
                if (isClauseChecked()) {
                    Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                    loginWithPlatform(platform);
                }
                break;
            case R.id.tvFacebook:
                if (isClauseChecked()) {
                    Platform platform = ShareSDK.getPlatform(Facebook.NAME);
                    loginWithPlatform(platform);
                }
                break;

            case R.id.tvCause:
                // The target screen, chosen by dispatch code 3, receives a web address under
                // web_url and a heading under title.
                Bundle bundle = new Bundle();
                bundle.putString("web_url", "https://app.bikeshare.example/service/terms/commitment.txt");
                bundle.putString("title", getString(R.string.clause_title));
                ActionDispatcher.INSTANCE.dispatch(3, bundle);
                break;
        }
    }

    private boolean checkInput() {
        phone = etName.getText().toString().trim();
        password = etPwd.getText().toString().trim();
        if (CommonUtils.isEmpty(phone)) {
            DialogUtils.showToast(this, R.string.login_phone_empty);
            return false;
        }
        // Trimmed length must be 4 to 6: "12345" passes, while "123" or "1234567" shows the
        // code-invalid toast.
        if (CommonUtils.isEmpty(password) || password.length() < 4 || password.length() > 6) {
            DialogUtils.showToast(this, R.string.login_code_valid);
            return false;
        }
        return true;
    }

    private boolean isClauseChecked() {
        if (cbCause.isChecked()) {
            return true;

        } else {
            DialogUtils.showToast(this, R.string.login_clause);
            return false;
        }
    }

    /**
     * Runs every 1000 ms on the Timer's own thread, with the first run at once.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Shares the screen's lock with stopCountdown, and a tick that runs after a stop
            // leaves the counter alone.
            synchronized (LoginActivity.this) {
                if (countdownTimer == null) return;
                countdown--;
                postCountdown(countdown);

                // On the last tick the counter resets and the timer cancels itself, so the next
                // request starts from 60.
                if (countdown == 0) {
                    countdown = 60;
                    countdownTimer.cancel();
                    countdownTimer = null;
                }
            }
        }
    }

    /**
     * Creates a fresh Timer on each call; onClick disables the code button first, so repeated taps
     * cannot start a second timer while one runs.
     */
    private synchronized void startCountdown() {
        countdownTimer = new Timer();
        CountdownTask task = new CountdownTask();
        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * Used when a reply ends the wait early and from onStop; callers follow it with
     * postCountdown(0) to restore the views.
     */
    private synchronized void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // the next countdown starts from the full duration again
        countdown = 60;
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        AppLog.logError("onComplete", platform.toString());

        // Kept so the later RThirdPartyLogin reply can take the display name from this platform's
        // stored user data.
        thirdPartyPlatform = platform;

        String userId = platform.getDb().getUserId();

        try {
            deviceToken = InstallationId.getInstallationId(LoginActivity.this);
            // Sends the platform's user id with the installation id; the reply arrives as an
            // RThirdPartyLogin event.
            apiService.thirdPartyLogin(activityId, userId, deviceToken);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        AppLog.logError("onError", platform.toString());
        // Both failure callbacks only log and close the progress dialog shown by
        // loginWithPlatform.
        DialogUtils.dismissProgress();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        AppLog.logError("onCancel", platform.toString());
        DialogUtils.dismissProgress();
    }

    /**
     * Shows a toast for codes 1 to 5 sent through UIHandler, and code 2 also opens a progress
     * dialog with the same text; returning false reports the message as not handled to the
     * Handler.Callback caller.
     */
    private boolean onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
            }
            break;
            case 2: {
                String str = this.getString(R.string.login_process);
                Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                DialogUtils.showProgress(LoginActivity.this, str);
            }
            break;
            case 3: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
            }
            break;
            case 4: {
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
            }
            break;
            case 5: {
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        return false;
    }

    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return onHandlerMessage(message);
        }
    };

    /**
     * Null until a platform completes authorization in onComplete.
     */
    private Platform thirdPartyPlatform = null;

    private void loginWithPlatform(Platform platform) {
        DialogUtils.showProgressIfAlive(this, R.string.login_process);
        boolean isValid = platform.isAuthValid();

        // With a still-valid authorization whose stored user id is not empty, the screen only
        // posts messages 1 and 2 and returns without calling showUser, so neither onComplete nor
        // the server login runs on that path.
        if (isValid) {
            platform.removeAccount(true);
            String userId = platform.getDb().getUserId();

            if (!TextUtils.isEmpty(userId)) {//判断是否存在授权凭条的用户ID
                com.mob.tools.utils.UIHandler.sendEmptyMessage(1, this.messageCallback);
                this.postLoginProgress(platform.getName(), userId, null);
                return;
            }
        }

        // The listener is attached before showUser so that its result reaches onComplete, onError
        // or onCancel.
        platform.setPlatformActionListener(this);
        platform.SSOSetting(false);
        //获取用户资料
        platform.showUser(null);
    }

    private void postLoginProgress(String platformName, String userId, HashMap<String, Object> userInfo) {
        Message message = new Message();
        // Carries the platform name; onHandlerMessage case 2 shows the login-in-progress text for
        // it.
        message.what = 2;
        message.obj = platformName;
        com.mob.tools.utils.UIHandler.sendMessage(message, this.messageCallback);
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent wrappedEvent) {
        Object resultObj = wrappedEvent.value;

        // Events from other screens are dropped: an RData whose view id differs from activityId is
        // ignored, while values of other types pass through.
        if (resultObj instanceof RData) {
            if (((RData) resultObj).getViewId() != activityId) {
                return;
            }
        }

        // Any reply that gets here closes the current progress dialog; later steps open a new one
        // when they send the next request.
        DialogUtils.dismissProgress();

        if (resultObj instanceof RetData) {
            RetData retData = (RetData) resultObj;

            // Result 0 is success, and among successes only request code 101 changes the screen,
            // by moving focus to the password field and enabling login.
            if (retData.getResult() == 0) {
                if (retData.getReqCode() == 101) {
                    etPwd.requestFocus();
                    btnLogin.setEnabled(true);
                }
                return;

            } else {
                // A failure shows the mapped message; request codes 307 and 309 then leave the
                // screen through dispatch 14 or 16, and any other code except 101 stops here.
                DialogUtils.showToast(this, errorMessages.getErrorMessage(retData.getResult()));

                if (retData.getReqCode() != 101) {
                    if (retData.getReqCode() == 307) {
                        AppPreferences.setPromptsEnabled(true);
                        ActionDispatcher.INSTANCE.dispatch(14, null);
                        finish();

                    } else if (retData.getReqCode() == 309) {
                        AppPreferences.setPromptsEnabled(true);
                        ActionDispatcher.INSTANCE.dispatch(16, null);
                        finish();
                    }
                    return;
                }
            }

            // Only a failed reply with request code 101 reaches this point: the countdown is cut
            // short, and posting 0 re-enables the fetch button and name field.
            stopCountdown();
            postCountdown(0);


        } else if (resultObj instanceof RUserRegister) {
            RUserRegister register = (RUserRegister) resultObj;
            RUserRegister.InfoBean infoBean = register.getInfo();
            String name = etName.getText().toString().trim();
            // The mianyajin value from the register reply is stored on MyApplication before the
            // user is saved.
            MyApplication.mianyajin = infoBean.getMianyajin();

            String userCode = infoBean.getUsercode();
            saveUserAndLogin(userCode, name);

        } else if (resultObj instanceof RThirdPartyLogin) {
            RThirdPartyLogin thirdPartyLogin = (RThirdPartyLogin) resultObj;
            RThirdPartyLogin.InfoBean infoBean = thirdPartyLogin.getInfo();
            // The user code is the fallback name; when onComplete has recorded a platform, that
            // platform's stored user name replaces it.
            String name = infoBean.getUsercode();

            if (thirdPartyPlatform != null) {
                name = thirdPartyPlatform.getDb().getUserName();
            }

            String userCode = infoBean.getUsercode();
            saveUserAndLogin(userCode, name);

        } else if (resultObj instanceof RHasIDCheck) {
            RHasIDCheck idCheck = (RHasIDCheck) resultObj;
            // Stores the ID check result on the user created by saveUserAndLogin, then asks for
            // the balance, whose reply is the last step.
            MyApplication.user.setIdBean(idCheck.getInfo());

            try {
                DialogUtils.showProgressIfAlive(this, R.string.login_fetching_info);
                apiService.getBalance(activityId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (resultObj instanceof RGetBalance) {
            DialogUtils.dismissProgress();
            RGetBalance balance = (RGetBalance) resultObj;
            AccountBalance accountBalance = balance.getInfo();

            MyApplication.user.setBalance(accountBalance.getBalance());
            MyApplication.user.setForegift(accountBalance.getForegift());
            MyApplication.user.setVoucher(accountBalance.getVoucher());
            MyApplication.user.setPackageList(accountBalance.getPackageList());
            MyApplication.user.setRefundAmount(accountBalance.getRefundAmount());

            // An empty or zero foregift dispatches 16 and closes this screen; any other value
            // dispatches 1 and leaves the screen open.
            if (CommonUtils.isEmpty(accountBalance.getForegift()) || CommonUtils.isZeroNumber(accountBalance.getForegift())) {
                AppPreferences.setPromptsEnabled(true);
                ActionDispatcher.INSTANCE.dispatch(16, null);
                finish();

            } else {
                AppPreferences.setPromptsEnabled(true);
                ActionDispatcher.INSTANCE.dispatch(1, null);
            }

        } else if (resultObj instanceof ErrorData) {
            ErrorData errorData = (ErrorData) resultObj;
            DialogUtils.showToast(this, errorData.getInfo());
            // Like a failed RetData, an error for request code 101 ends the wait so that a code
            // can be requested again.
            if (errorData.getReqCode() == 101) {
                stopCountdown();
                postCountdown(0);
            }
        }
    }

    // 保存用户信息并登录
    private void saveUserAndLogin(String userCode, String name) {
        // 保存用户信息
        MyApplication.user = new User();
        // Replaces the application-wide user, so later replies set their fields on this new
        // object.
        MyApplication.user.setAccountid(userCode);
        MyApplication.user.setName(name);

        // Compares against the id stored by the previous login, because setUserId runs only after
        // this block; either outcome then loads the cached record for userCode in the same way.
        if (userCode.equalsIgnoreCase(AppPreferences.getUserId())) {
            UserDao userDao = UserDaoImpl.getInstance(this);
            UserModel userModel = userDao.getUser(userCode);
            // With no cached record, a new UserModel is saved and the ride fields on MyApplication
            // keep their current values.
            if (userModel == null) {
                userModel = new UserModel(userCode, name);
                userDao.saveUser(userModel);
            } else {
                MyApplication.bType =userModel.bType;
                MyApplication.oType =userModel.oType;
                MyApplication.lastTradeTime =userModel.lastTradeTime;
                MyApplication.bikeCode =userModel.bikeCode;
                MyApplication.lockNo = userModel.lockCode;
                // An empty beginTime becomes 0, while a non-numeric one makes Long.valueOf throw
                // NumberFormatException out of this method.
                MyApplication.beginTime = Long.valueOf(CommonUtils.isEmpty(userModel.beginTime) ? "0" : userModel.beginTime) ;
                MyApplication.rentalBikeKM = userModel.rentalBikeKM;
                MyApplication.rentalCarbon = CommonUtils.parseDoubleSafe(userModel.rentalCarbon);
                MyApplication.rentalCalorie =CommonUtils.parseDoubleSafe( userModel.rentalCalorie);
                AppState.currentBikeNo=userModel.version;
            }

        } else {
            UserDao userDao = UserDaoImpl.getInstance(this);
            UserModel userModel = userDao.getUser(userCode);
            if (userModel == null) {
                userModel = new UserModel(userCode, name);
                userDao.saveUser(userModel);
            } else {
                MyApplication.bType =userModel.bType;
                MyApplication.oType =userModel.oType;
                MyApplication.lastTradeTime =userModel.lastTradeTime;
                MyApplication.bikeCode =userModel.bikeCode;
                MyApplication.lockNo = userModel.lockCode;
                MyApplication.beginTime = Long.valueOf(CommonUtils.isEmpty(userModel.beginTime) ? "0" : userModel.beginTime) ;
                MyApplication.rentalBikeKM = userModel.rentalBikeKM;
                MyApplication.rentalCarbon = CommonUtils.parseDoubleSafe(userModel.rentalCarbon);
                MyApplication.rentalCalorie =CommonUtils.parseDoubleSafe( userModel.rentalCalorie);
                AppState.currentBikeNo=userModel.version;
            }
        }
        // The password field is not stored; setPwd clears any password kept before.
        AppPreferences.setUserId(userCode);
        // The new user code becomes the stored user id, which initIntent reads into phone on the
        // next visit.
        AppPreferences.setPwd(etPwd.getText().toString().trim());

        // 获取用户信息
        try {
            DialogUtils.showProgressIfAlive(this, R.string.login_fetching_status);
            // The next step of the login is the HasIDCheck reply.
            apiService.hasIDCheck(activityId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the screen, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops the timer and posts 0, so on return the fetch button and name
        // field are enabled instead of showing a frozen count.
        DialogUtils.dismissProgress();
        stopCountdown();
        postCountdown(0);
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to PermissionHelper, which made the request in initIntent; the request code
        // is not passed on.
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }
}
