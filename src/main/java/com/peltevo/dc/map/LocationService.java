/*
 * Bound service that runs location tracking and uploads the recorded points. Clients drive it
 * through LocationServiceBinder: start and stop go to a lazily created LocationTracker. configure
 * stores order state in the static MapState fields; while an order is active it runs a five-minute
 * upload timer, and when the order ends it stops the timer and uploads at once. Client callbacks
 * live in one RemoteCallbackList that the tracker also broadcasts to. On creation the service goes
 * to the foreground and launches CancelForegroundService.
 */
package com.peltevo.dc.map;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.peltevo.dc.R;
import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.InstallationId;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.map.location.LocationTracker;
import com.peltevo.dc.map.location.TrackerControl;
import com.peltevo.dc.map.state.MapState;
import com.peltevo.dc.map.upload.UploadManager;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService extends Service {
    private final String logTag = LocationService.class.getSimpleName();

    private UploadManager uploader;
    private TrackerControl tracker;

    private Timer timer;
    private LocationTimerTask reportTask;

    /**
     * Every client gets this one binder, which reaches the service only through a SoftReference.
     */
    private final ILocationService.Stub binder = new LocationServiceBinder(this);

    /**
     * The tracker is handed this same list. kill in onDestroy empties it and refuses later
     * registrations.
     */
    private RemoteCallbackList<LocationCallback> callbacks = new RemoteCallbackList<>();

    public static class LocationServiceBinder extends ILocationService.Stub {
        private final SoftReference<LocationService> serviceRef;

        LocationServiceBinder(LocationService service) {
            serviceRef = new SoftReference<>(service);
        }

        @Override
        public void start() throws RemoteException {
            // Each binder method returns quietly once the service has been collected.
            if (serviceRef.get() == null) {
                return;
            }

            serviceRef.get().startTracking();
        }

        @Override
        public void stop() throws RemoteException {
            if (serviceRef.get() == null) {
                return;
            }

            serviceRef.get().stopTracking();
        }

        @Override
        public void configure(int isOrder, String accountId, String bikeReqToken) throws RemoteException {
            // Only 1 counts as being in an order. These two fields are set even when the service
            // is gone.
            MapState.inOrder = (isOrder == 1);
            MapState.accountId = accountId;

            if (serviceRef.get() == null) {
                return;
            }

            if (MapState.inOrder) {
                // A running timer is left alone, so repeated configure calls do not restart the
                // five-minute countdown.
                if (!serviceRef.get().isTimerRunning()) {
                    serviceRef.get().startTimer();
                }

            } else {
                serviceRef.get().stopTimer();

                // 立即上传记录
                if ((serviceRef.get().uploader != null)
                        && (!ObjectUtils.isEmpty(MapState.recordList))) {
                    serviceRef.get().uploader.upload(MapState.bikeReqToken, MapState.recordList);
                }
            }

            // Set only after the flush, so that upload still uses the previous token.
            MapState.bikeReqToken = bikeReqToken;
        }

        @Override
        public void registerCallback(LocationCallback callback) throws RemoteException {
            if (serviceRef.get() == null) {
                return;
            }

            // register fails once the list has been killed. On success the current status is
            // broadcast to every registered callback, the new one included, so the new client
            // learns the status at once.
            if (serviceRef.get().callbacks.register(callback)) {
                serviceRef.get().broadcastStatus(MapState.status);
            }
        }

        @Override
        public void unregisterCallback(LocationCallback callback) throws RemoteException {
            if (serviceRef.get() == null) {
                return;
            }

            serviceRef.get().callbacks.unregister(callback);
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread.
     */
    private class LocationTimerTask extends TimerTask {
        @Override
        public void run() {
            if ((uploader != null) && (!ObjectUtils.isEmpty(MapState.recordList))) {
                uploader.upload(MapState.bikeReqToken, MapState.recordList);
            }
        }
    }

    private void initComponents() {
        MapState.installationId = InstallationId.getInstallationId(this);
        uploader = new UploadManager(this);
    }

    private boolean isTimerRunning() {
        // stopTimer clears both fields together, so either one being null means stopped.
        return (timer != null) && (reportTask != null);
    }

    private void startTimer() {
        // Cancels any existing schedule first, so at most one timer runs; a cancelled Timer cannot
        // be reused, so a new one is created.
        stopTimer();

        timer = new Timer();
        // The first upload comes five minutes after the timer starts, not immediately.
        reportTask = new LocationTimerTask();
        // every five minutes
        timer.schedule(reportTask, 300000L, 300000L);
    }

    private void stopTimer() {
        if (reportTask != null) {
            reportTask.cancel();
            reportTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.icon_logo)
                .setContentTitle("人人骑行")
                .setContentText("正在提供服务");

        // Id 300 is the same one CancelForegroundService uses and later cancels.
        startForeground(300, builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+, a service started this way must call startForeground promptly, and
            // CancelForegroundService does so first thing.
            startForegroundService(new Intent(this, CancelForegroundService.class));
        } else {
            startService(new Intent(this, CancelForegroundService.class));
        }
    }

    private void broadcastStatus(int newStatus) {
        // Every beginBroadcast must be paired with finishBroadcast; a failing callback is logged
        // and the rest are still called. The lock keeps it from overlapping the tracker's
        // broadcasts on the same list.
        synchronized (callbacks) {
            final int count = callbacks.beginBroadcast();

            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onStatusChanged(newStatus);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            callbacks.finishBroadcast();
        }
    }

    private void startTracking() {
        if (tracker == null) {
            // Created once and reused across start and stop; stopTracking keeps the instance.
            tracker = new LocationTracker(this, callbacks, MapState.status);
        }

        tracker.start();
    }

    private void stopTracking() {
        if (tracker != null) {
            tracker.stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.logError(logTag, "onCreate");

        initComponents();
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        AppLog.logError(logTag, "onDestroy");

        // Cancelling here ends the Timer's thread, which would otherwise keep running after the
        // service is destroyed.
        stopTimer();

        if (tracker != null) {
            tracker.refresh();
            tracker = null;
        }
        callbacks.kill();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logError(logTag, "onStartCommand");

        // START_STICKY: the system recreates the service after killing it, with a null
        // intent.
        return START_STICKY;
    }
}
