/*
 * Keeps a binding to BleService alive. onStartCommand binds with BIND_IMPORTANT through one shared
 * connection object. When that connection drops, ServiceReconnector starts BleService again and
 * rebinds, and onDestroy unbinds.
 */
package com.galtavia.smartlocker.ble;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.Nullable;

/**
 * 蓝牙服务守护进程
 */

public class DameonService extends Service {

    /**
     * Created once in onCreate and reused for every bind and for the final unbind.
     */
    private ServiceReconnector reconnectConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        if (reconnectConnection == null) {
            reconnectConnection = new ServiceReconnector();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command binds again through the same connection object.
        DameonService.this.bindService(new Intent(DameonService.this, BleService.class),
                reconnectConnection, Context.BIND_IMPORTANT);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Drops the binding that onStartCommand made, so BleService is not held past this service.
        unbindService(reconnectConnection);
        super.onDestroy();
    }

    private class ServiceReconnector implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calling startService before rebinding keeps BleService running even when the binding
            // is later dropped.
            DameonService.this.startService(new Intent(DameonService.this, BleService.class));
            DameonService.this.bindService(new Intent(DameonService.this, BleService.class),
                    reconnectConnection, Context.BIND_IMPORTANT);
        }
    }
}
