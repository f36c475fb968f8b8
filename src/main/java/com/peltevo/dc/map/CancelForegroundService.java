/*
 * Runs briefly in the foreground under notification id 300, the same id LocationService uses.
 * After one second on a worker thread it leaves the foreground, cancels notification 300 and stops
 * itself.
 */
package com.peltevo.dc.map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.peltevo.dc.R;

public class CancelForegroundService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int id) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.icon_logo);
        // Called at once in onStartCommand, as a service started through startForegroundService on
        // API 26+ must do.
        startForeground(300, builder.build());

        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                stopForeground(true);
                NotificationManager nm =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(300);
                stopSelf();
            }
        }).start();

        return super.onStartCommand(i, flags, id);
    }
}
