/*
 * Drives the unlock of a bike. It reads the bike and lock identifiers from the launching intent,
 * binds the BLE client and hands it the lock number, then reacts to Otto events. A BikeOpenEvent
 * from the BLE side sends a rent request to the server. The rent response supplies the keys passed
 * to the device's openLock, and later status events update the text, set global ride state and
 * close the screen. BLE events are dropped while paused, and the exitAllowed flag blocks Back
 * between sending the lock command and hearing its outcome.
 */
package com.peltevo.dc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.squareup.otto.Subscribe;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.database.UserDao;
import com.peltevo.dc.base.database.UserDaoImpl;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.beans.Rent;
import com.peltevo.dc.event.Events;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RData;
import com.peltevo.dc.http.rdata.RRent;
import com.peltevo.dc.http.rdata.RStringData;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.interfaces.impl.BleClient;
import com.peltevo.dc.model.BikeOpenEvent;
import com.peltevo.dc.model.StatusCheck;
import com.peltevo.dc.model.StatusCode;
import com.peltevo.dc.model.StatusMessage;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.ActivityHelper;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpenBikeActivity extends ExActivity
{
    @BindView(R.id.tvState)
    TextView tvState;
    @BindView(R.id.tvGprsHint)
    TextView tvGprsHint;

    private static final String logTag = "OpenBikeActivity";

    /**
     * Default to empty strings so later isNotEmpty and equals calls work on a value that is not
     * null when the intent lacks these extras.
     */
    private String bikeNo = "";
    private String lockNo = "";
    private String lockType = "";
    private boolean isTemp = false;
    /**
     * Set by openBike and published to MyApplication.bikeCode once the rent response arrives.
     */
    private String bikeCode = "";
    /**
     * Filled from an RStringData with request code 202; a value that is not empty and not zero
     * makes foregiftDismissListener offer payment.
     */
    private String foregift = "";

    /**
     * Latest rent returned by the server, giving server time, keys and encryption key to openLock.
     */
    private Rent rent;

    /**
     * Starts true so BLE events arriving before the first onResume are ignored.
     */
    private boolean paused = true;
    /**
     * Set once a status event reports the open outcome; onDestroy releases the BLE device only
     * while this is still false.
     */
    private boolean opened = false;
    /**
     * Back is ignored while false. It is cleared once the open command is sent, and set again by a
     * successful StatusCheck, a successful StatusMessage or a failure to send the command.
     */
    private AtomicBoolean exitAllowed = new AtomicBoolean(true);

    /**
     * Closes the activity when the Timer fires, 3 s after a successful StatusCheck via
     * scheduleAutoClose.
     */
    private class CloseTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            finish();
        }
    }

    private UserDao userDataManager;
    private Timer timer;
    private CloseTimerTask closeTask;

    /**
     * Dispatches action 16 with type 1 and the current deposit amount under "forgift", then closes
     * this screen.
     */
    private DialogInterface.OnClickListener payForgiftListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("forgift", foregift);
            ActionDispatcher.INSTANCE.dispatch(16, bundle);
            finish();
        }
    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            finish();
        }
    };

    /**
     * Runs after an error tip closes: with a nonzero deposit it shows a pay/cancel dialog whose
     * buttons both end in finish, otherwise it closes at once.
     */
    private DialogInterface.OnDismissListener foregiftDismissListener = new DialogInterface.OnDismissListener()
    {
        public void onDismiss(final DialogInterface dialog)
        {
            if (CommonUtils.isNotEmpty(foregift) && !CommonUtils.isZeroNumber(foregift))
            {
                DialogUtils.showDialogWithButtons(OpenBikeActivity.this, R.string.open_rent_foregift, payForgiftListener, cancelListener);
            }
            else
            {
                finish();
            }
        }
    };

    private DialogInterface.OnDismissListener exitDismissListener = new DialogInterface.OnDismissListener()
    {
        public void onDismiss(final DialogInterface dialog)
        {
            finish();
        }
    };

    @Override
    protected int getLayoutId()
    {
        return R.layout.ac_ui_bike_open;
    }

    @Override
    protected void initIntent()
    {
        // Each extra is read only when present, so the field defaults survive a partial intent.
        if (getIntent() != null)
        {
            if (getIntent().hasExtra("bikeNo"))
                bikeNo = getIntent().getStringExtra("bikeNo");
            if (getIntent().hasExtra("lockNo"))
                lockNo = getIntent().getStringExtra("lockNo");
            if (getIntent().hasExtra("lockType"))
                lockType = getIntent().getStringExtra("lockType");
            if (getIntent().hasExtra("temp"))
                isTemp = getIntent().getBooleanExtra("temp", false);
        }

        userDataManager = UserDaoImpl.getInstance(this);
        // Binding makes AppState.bleDevice, which takes the lock number even before the service is
        // connected.
        BleClient.bind(this);
        // The lock number is pushed only when one was supplied; a RemoteException is only printed.
        if (CommonUtils.isNotEmpty(lockNo))
        {
            try
            {
                AppState.bleDevice.setLockNo(lockNo);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (exitAllowed.get()) super.onBackPressed();
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        lastState = ActivityHelper.get(this);

        // Only lockType "1" hides the GPRS hint; any other value, including the empty default,
        // shows it.
        tvGprsHint.setVisibility(lockType.equals("1") ? View.GONE : View.VISIBLE);

        try
        {
            // Only temporary rentals send a location, and without a current fix the device gets
            // 0.0, 0.0.
            if (isTemp && AppState.bleDevice != null)
            {
                if (AppState.currentLocation != null)
                {
                    AppState.bleDevice.setLocation(AppState.currentLocation.latitude, AppState.currentLocation.longitude);
                }
                else
                {
                    AppState.bleDevice.setLocation(0.0, 0.0);
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 发起租车请求
     */
    public void openBike(String bikeReq, String bikeCode, String bikeKey)
    {
        tvState.setText(R.string.open_http_process);
        // Seconds since the epoch, truncated to int; e.g. 12345678 ms becomes 12345.
        int currentTime = (int) (System.currentTimeMillis() / 1000L);

        try
        {
            // Stored before the request so the RRent branch can publish it.
            this.bikeCode = bikeCode;
            apiService.rent(activityId, bikeReq, bikeCode, bikeKey, currentTime);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onHttpResponseListener(Events.WrappedEvent event)
    {
        Object o = event.value;
        // Responses tagged with another screen's activityId are ignored; events that are not RData
        // pass through.
        if (o instanceof RData && ((RData) o).getViewId() != activityId) return;

        if (o instanceof RetData)
        {
            RetData retData = (RetData) o;
            // A nonzero result only produces a tip when it answers request 202, and the deposit
            // flow follows when the tip is dismissed.
            if (retData.getResult() != 0)
            {
                String message = errorMessages.getErrorMessage(retData.getResult());
                if (retData.getReqCode() == 202)
                {
                    DialogUtils.showAutoTip(this, message, foregiftDismissListener);
                }
            }
        }

        if (o instanceof RStringData)
        {
            RStringData stringData = (RStringData) o;
            String message = errorMessages.getErrorMessage(stringData.getResult());
            if (stringData.getReqCode() == 202)
            {
                // The deposit is stored before the tip so the dismiss listener can see it.
                foregift = stringData.getForegift();
                DialogUtils.showAutoTip(this, message, foregiftDismissListener);
                return;
            }
        }
        else if (o instanceof RRent)
        {
            RRent rentResult = (RRent) o;

            // Result 502 shows the rent error and closes without touching the lock.
            if (rentResult.getResult() == 502)
            {
                DialogUtils.showAutoTip(this, R.string.open_rent_error, exitDismissListener);
                return;
            }

            rent = rentResult.getRent();
            MyApplication.bikeCode = bikeCode;
            // Back stays blocked from the moment the lock command is sent until a status event
            // re-enables it, or at once if the command can't be sent.
            exitAllowed.set(false);
            try
            {
                // The outcome of this call arrives later as a PlainEvent in onBleCallbackListener.
                AppState.bleDevice.openLock(MyApplication.user.getAccountid(), rent.getServerTime(), rent.getKeys(), rent.getEncryptionKey());
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                // The command never reached the device, so no status event will re-enable Back.
                exitAllowed.set(true);
            }
        }
        else if (o instanceof ErrorData)
        {
            ErrorData errorData = (ErrorData) o;
            if (errorData.getReqCode() == 202)
            {
                DialogUtils.showAutoTip(this, errorData.getInfo(), foregiftDismissListener);
            }
        }
    }

    /**
     * Cancels any pending close first so at most one is scheduled, then closes after 3000 ms;
     * onPause cancels it, so leaving within 3 s stops the auto close.
     */
    private void scheduleAutoClose()
    {
        cancelTimer();

        timer = new Timer();
        closeTask = new CloseTimerTask();
        timer.schedule(closeTask, 3000);
    }

    /**
     * Cancels and nulls both task and timer; a repeat call finds both null and does nothing.
     */
    private void cancelTimer()
    {
        if (closeTask != null)
        {
            closeTask.cancel();
            closeTask = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Subscribe
    public void onBleCallbackListener(Events.PlainEvent event)
    {
        Object o = event.value;
        // Every event type, including BikeOpenEvent, is dropped while the activity is paused.
        if (paused) return;

        if (o instanceof Boolean)
        {
            // Only false is acted on: it shows the failure tip and closes when the tip is
            // dismissed.
            if (!(boolean) o)
            {
                //开锁失败,自动退出
                DialogUtils.showAutoTip(this, R.string.open_fail, exitDismissListener);
            }
        }
        else if (o instanceof StatusCode)
        {
            StatusCode code = (StatusCode) o;
            if (code.isScanConnectStart())
            {
                tvState.setText(getString(R.string.ble_scan_connect_start));
            }
            else if (code.isScanFail())
            {
                DialogUtils.showToast(this, R.string.ble_scan_fail);
                finish();
            }
            else if (code.isScanConnect())
            {
                tvState.setText(getString(R.string.ble_scan_connect, bikeNo));
            }
            else if (code.isOpenComplete())
            {
                // finish() does not leave the method, so the stored user's bType and oType are
                // still copied after it.
                opened = true;
                DialogUtils.showToast(this, R.string.open_complete);
                finish();
                UserModel user = userDataManager.getUser(MyApplication.user.getAccountid());
                if (user != null)
                {
                    MyApplication.bType = user.bType;
                    MyApplication.oType = user.oType;
                }
            }
            else if (code.isRecordError())
            {
                // Marked opened so onDestroy leaves the BLE device running.
                opened = true;
                DialogUtils.showToast(this, R.string.open_record_error);
                finish();
            }
            else if (code.isHttpError())
            {
                opened = true;
                DialogUtils.showToast(this, R.string.open_http_error);
                finish();
            }
        }
        else if (o instanceof BikeOpenEvent)
        {
            BikeOpenEvent openEvent = (BikeOpenEvent) o;

            // Kept globally because a later successful StatusCheck passes AppState.bikeReq to
            // syncAccount.
            AppState.bikeReq = openEvent.getBikeReq();
            openBike(openEvent.getBikeReq(), openEvent.getBikeCode(), openEvent.getBikeKey());
        }
        else if (o instanceof StatusCheck)
        {
            StatusCheck check = (StatusCheck) o;
            // On success, ride state is set to type 1 with a start time, Back is re-enabled, and
            // the screen closes 3 s later instead of at once.
            if (check.isSuccess())
            {
                opened = true;
                MyApplication.oType = 1;
                MyApplication.bType = 1;
                MyApplication.beginTime = System.currentTimeMillis();
                // Location tracking uploads the ride's track under its token.
                syncAccount(AppState.bikeReq);
                tvState.setText(R.string.open_complete);

                exitAllowed.set(true);
                scheduleAutoClose();
            }
        }
        else if (o instanceof StatusMessage)
        {
            // Every StatusMessage is toasted and closes the screen; only a successful one resets
            // both types to 0 and re-enables Back.
            StatusMessage message = (StatusMessage) o;
            DialogUtils.showToast(this, message.getMessage());
            if (message.isSuccess())
            {
                MyApplication.oType = 0;
                MyApplication.bType = 0;
                exitAllowed.set(true);
            }
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        // Cleared so BLE events are handled from now on.
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // BLE events stop being handled and a pending auto close is cancelled.
        paused = true;
        cancelTimer();
        super.onPause();
    }

    /**
     * Stops and then releases the device when one exists; a RemoteException is only printed.
     */
    private void releaseBleDevice()
    {
        if (AppState.bleDevice != null)
        {
            try
            {
                AppState.bleDevice.stop();
                AppState.bleDevice.release();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The device is kept when a status event marked the lock opened; otherwise it is stopped
        // and released.
        if (!opened) releaseBleDevice();

        DialogUtils.dismissDialog();
        super.onDestroy();
    }
}
