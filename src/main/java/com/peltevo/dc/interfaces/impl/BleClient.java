/*
 * Wraps a remote BLE service behind a single client object per process. bind creates it once, the
 * ServiceConnection swaps in the remote proxy, and each BleDevice call is then forwarded to that
 * proxy, or queued or dropped while it is absent. Remote callbacks arrive on binder threads; they
 * are turned into event objects, which post() moves to the main thread and publishes on the bus
 * taken from a screen. The connection callbacks and the setters share service, pendingLockNo and
 * pendingLocation.
 */
package com.peltevo.dc.interfaces.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.galtavia.smartlocker.ble.BleService;
import com.galtavia.smartlocker.ble.DameonService;
import com.galtavia.smartlocker.ble.callback.BleDevice;
import com.galtavia.smartlocker.ble.callback.IRemoteCallback;
import com.peltevo.dc.activity.ExActivity;
import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.model.BikeOpenEvent;
import com.peltevo.dc.model.StatusCheck;
import com.peltevo.dc.model.StatusCode;
import com.peltevo.dc.model.StatusMessage;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppState;

import java.lang.ref.WeakReference;

/**
 * The app's side of BleService. The first bind starts DameonService (which keeps the service
 * bound), binds BleService and makes this object AppState.bleDevice, so the screens always find
 * one: a lock number or position given before the service is connected is handed over once it is.
 * The service's callbacks become bus events (EventPublisher.postPlain) on the main thread.
 */
public class BleClient implements BleDevice {
    private static final String logTag = "BleClient";
    /**
     * Created once by bind and kept for the life of the process; every later bind returns this
     * same object.
     */
    private static BleClient instance;

    /**
     * Main-looper handler: callback methods run on binder threads, and posting through this
     * handler makes every bus event go out on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** A screen of the app: its EventPublisher is the app's one bus, injected after onCreate. */
    private WeakReference<ExActivity> screen;
    /**
     * Fetched lazily from a live screen on the first event that finds one, then kept, so later
     * screens never replace it.
     */
    private EventPublisher publisher;
    /**
     * Remote proxy. It is null before onServiceConnected and again after onServiceDisconnected,
     * which is the state every forwarding method checks.
     */
    private BleDevice service;
    /**
     * Only the latest value is kept: two setLockNo calls made before connecting hand over just the
     * second one.
     */
    private String pendingLockNo;
    /**
     * Holds latitude, then longitude, the order onServiceConnected reads them back in.
     */
    private double[] pendingLocation;

    /**
     * synchronized so two screens binding at once cannot create two clients. Starting and binding
     * go through the application context, so the binding does not end with the screen that asked
     * for it.
     */
    public static synchronized BleDevice bind(ExActivity screen) {
        if (instance == null) {
            instance = new BleClient();
            Context app = screen.getApplicationContext();
            app.startService(new Intent(app, DameonService.class));
            app.bindService(new Intent(app, BleService.class), instance.connection, Context.BIND_AUTO_CREATE);
            AppState.bleDevice = instance;
        }
        // Every call, first or not, points screen at the caller. The newest screen is then the one
        // used to find the bus while publisher is still unset.
        instance.screen = new WeakReference<>(screen);
        return instance;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AppLog.logError(logTag, "onServiceConnected");
            try {
                // The callback is registered on every connection, so the service gets it again
                // after a disconnect and reconnect.
                service = BleDevice.Stub.asInterface(binder);
                service.registerCallback(callback);
                if (pendingLocation != null) service.setLocation(pendingLocation[0], pendingLocation[1]);
                if (pendingLockNo != null) service.setLockNo(pendingLockNo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Cleared even when a RemoteException cut the handoff short, so a failed handoff is
            // not tried again.
            pendingLocation = null;
            pendingLockNo = null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.logError(logTag, "onServiceDisconnected");
            // With service null, later setLockNo and setLocation calls queue again until the next
            // connection.
            service = null;
        }
    };

    private void post(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The screen is read when the runnable runs, not when the event is posted. If no
                // screen is left and no publisher was ever found, the event is dropped.
                ExActivity s = screen == null ? null : screen.get();
                if (publisher == null && s != null) publisher = s.getEventPublisher();
                if (publisher != null) publisher.postPlain(event);
            }
        });
    }

    private final IRemoteCallback.Stub callback = new IRemoteCallback.Stub() {
        // model becomes the event's lock key and distance is not passed on; for example, bikeNo
        // "A12" with time "0815" gives the token "A120815".
        @Override
        public void onRecord(String model, String time, String bikeNo, String distance) {
            // The lock's time word makes the ride token unique to this unlock.
            post(new BikeOpenEvent(bikeNo + time, bikeNo, model));
        }

        @Override
        public void setStatus(int code) {
            post(new StatusCheck(code));
        }

        @Override
        public void onError(int code, String msg) {
            post(new StatusMessage(code, msg));
        }

        @Override
        public void setEnabled(boolean enabled) {
            // The Boolean itself is the event, so subscribers can only tell it apart by its type.
            post(enabled);
        }

        @Override
        public void onScanStart() {
            post(new StatusCode(StatusCode.SCAN_CONNECT_START));
        }

        @Override
        public void onScanFail() {
            post(new StatusCode(StatusCode.SCAN_FAIL));
        }

        @Override
        public void onReady() {
            post(new StatusCode(StatusCode.SCAN_CONNECT));
        }

        @Override
        public void onOpened() {
            post(new StatusCode(StatusCode.OPEN_COMPLETE));
        }

        @Override
        public void onFailure() {
            post(new StatusCode(StatusCode.RECORD_ERROR));
        }

        @Override
        public void onUploadError() {
            post(new StatusCode(StatusCode.HTTP_ERROR));
        }

        @Override
        public void onLockClosed() {
            // 进入停车状态
            post(new StatusCode(5));
        }

        @Override
        public void onComplete() {
            // 还车成功状态
            post(new StatusCode(9));
        }
    };

    @Override
    public void setLockNo(String lockNo) throws RemoteException {
        // Forwards when connected; otherwise stores the value for onServiceConnected to hand over.
        if (service != null) service.setLockNo(lockNo);
        else pendingLockNo = lockNo;
    }

    @Override
    public void setLocation(double latitude, double longitude) throws RemoteException {
        if (service != null) service.setLocation(latitude, longitude);
        else pendingLocation = new double[]{latitude, longitude};
    }

    @Override
    public void openLock(String accountId, int serverTime, String keys, int encryptionKey) throws RemoteException {
        // Not queued: an unlock asked for before the service is connected does nothing.
        if (service != null) service.openLock(accountId, serverTime, keys, encryptionKey);
    }

    @Override
    public void stop() throws RemoteException {
        // Drops a queued lock number so it is not handed over on the next connection; a queued
        // location stays.
        pendingLockNo = null;
        if (service != null) service.stop();
    }

    @Override
    public void release() throws RemoteException {
        pendingLockNo = null;
        if (service != null) service.release();
    }

    @Override
    public void registerCallback(IRemoteCallback cb) throws RemoteException {
        // Forwards another callback only while connected; before that, it is registered nowhere.
        if (service != null) service.registerCallback(cb);
    }

    @Override
    public void unregisterCallback(IRemoteCallback cb) throws RemoteException {
        if (service != null) service.unregisterCallback(cb);
    }

    @Override
    public IBinder asBinder() {
        // Null until the service has connected.
        return service == null ? null : service.asBinder();
    }
}
