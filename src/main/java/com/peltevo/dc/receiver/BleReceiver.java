/*
 * Reacts to system and app broadcasts. It starts BleService after boot and whenever the app's
 * service-destroy action arrives. On connectivity changes it logs whether the active network is
 * connected, and it logs the app's alarm action. Bluetooth state changes and user-present
 * broadcasts match a branch but do nothing.
 */
package com.peltevo.dc.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltevo.dc.util.AppLog;
import com.galtavia.smartlocker.ble.BleService;

public class BleReceiver extends BroadcastReceiver {
    private final String logTag = BleReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serve;
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            //蓝牙状态变化时不做处理
        } else
            //开机自启动服务
            if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                serve = new Intent(context.getApplicationContext(), BleService.class);
                context.startService(serve);
                //检测网络连接
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // If the connectivity service is unavailable, the receiver returns without logging
                // anything.
                if (manager == null) {
                    return;
                }

                NetworkInfo networkInfo = manager.getActiveNetworkInfo();

                // No active network and a disconnected one are both logged as NONE.
                if (networkInfo != null && networkInfo.isConnected()) {
                    AppLog.logVerbose(logTag, "CONNECTED");
                } else {
                    AppLog.logVerbose(logTag, "NONE");
                }
                //用户解锁屏幕广播
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                //服务销毁广播 再次启动
            } else if ("com.peltevo.dc.bleservice.destroy".equals(action)) {
                serve = new Intent(context.getApplicationContext(), BleService.class);
                // BleService is started again each time this custom destroy action is received,
                // the same way it is started after boot.
                context.startService(serve);
            } else if ("com.peltevo.dc.bleservice.alarm".equals(action)) {
                AppLog.logVerbose(logTag, "alarm");
            }
    }

}
