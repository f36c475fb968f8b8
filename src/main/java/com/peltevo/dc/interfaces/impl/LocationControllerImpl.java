/*
 * Client side of LocationService. bindLocationService binds the service, and onServiceConnected
 * stores its ILocationService proxy and registers locationCallback; from then on startLocation,
 * stopLocation and updateTracking forward to the service. Before the service connects, or after it
 * disconnects, those three calls return without doing anything. The service calls back on binder
 * threads: status changes are stored directly, while positions (as GeoPoint) and run figures (as
 * FeeInfo) go through postResult to a main-looper handler that passes them to the EventPublisher.
 */
package com.peltevo.dc.interfaces.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.peltevo.dc.event.EventPublisher;
import com.peltevo.dc.interfaces.LocationController;
import com.peltevo.dc.map.ILocationService;
import com.peltevo.dc.map.LocationCallback;
import com.peltevo.dc.map.LocationService;
import com.peltevo.dc.model.FeeInfo;
import com.peltevo.dc.model.GeoPoint;
import com.peltevo.dc.util.AppLog;

public class LocationControllerImpl implements LocationController {
    private static String logTag = "LocationControllerImpl";

    /**
     * Written by onStatusChanged on a binder thread and read by getTrackingStatus from any thread,
     * hence volatile; it stays 0 until the service reports a status.
     */
    private volatile int status = 0;

    private final EventPublisher resultCallback;

    private ILocationService remoteService;

    private final MainThreadHandler handler;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            AppLog.logError(logTag, "onServiceDisconnected");

            // Whether unregistering succeeds or throws, remoteService ends up null, so later
            // commands are ignored until the service connects again.
            try {
                if (remoteService != null) {
                    remoteService.unregisterCallback(locationCallback);
                    remoteService = null;
                }

            } catch (RemoteException e) {
                remoteService = null;
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.logError(logTag, "onServiceConnected");

            try {
                remoteService = ILocationService.Stub.asInterface(service);
                // When registration succeeds, LocationService at once broadcasts its current
                // status, so status is filled in soon after connecting.
                remoteService.registerCallback(locationCallback);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * These methods run on binder threads, so anything that reaches the UI goes through
     * postResult.
     */
    private LocationCallback.CallbackStub locationCallback = new LocationCallback.CallbackStub() {

        @Override
        public void onStatusChanged(int newStatus) throws RemoteException {
            status = newStatus;
        }

        @Override
        public void onLocation(double latitude, double longitude, float accuracy) throws RemoteException {
            GeoPoint geo = new GeoPoint(latitude, longitude, accuracy);
            postResult(geo);
        }

        @Override
        public void onRunUpdate(double km, String carbon, String calorie) throws RemoteException {
            AppLog.logError(logTag, "kmRun:" + km + " carbonRun:" + carbon + " calorieRun:" + calorie);

            FeeInfo info = new FeeInfo(km, carbon, calorie);
            postResult(info);
        }
    };

    public LocationControllerImpl(EventPublisher callback) {
        resultCallback = callback;
        // Bound to the main looper so EventPublisher.postPlain always runs on the main thread.
        handler = new MainThreadHandler(Looper.getMainLooper());
    }

    private class MainThreadHandler extends Handler {
        MainThreadHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only msg.obj is used; msg.what is not checked.
            Object objOut = msg.obj;

            if (objOut != null && resultCallback != null) {
                resultCallback.postPlain(objOut);
            }
        }
    }

    /**
     * Synchronized, so concurrent binder threads enqueue their messages one at a time.
     */
    private synchronized void postResult(Object object) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = object;
        handler.sendMessage(msg);
    }

    @Override
    public int getTrackingStatus() {
        return status;
    }

    @Override
    public void updateTracking(int isOrder, String accountId, String bikeReqToken) {
        // Calls made before the service connects are dropped, and the caller gets no sign that the
        // settings never reached the service.
        if (remoteService == null) {
            return;
        }

        try {
            remoteService.configure(isOrder, accountId, bikeReqToken);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindLocationService(Context context) {
        Intent intent = new Intent(context, LocationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later
        // through serviceConnection, so start or update calls made right after this returns are
        // no-ops.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void startLocation() {
        if (remoteService == null) {
            return;
        }

        try {
            remoteService.start();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopLocation() {
        if (remoteService == null) {
            return;
        }

        try {
            remoteService.stop();

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
