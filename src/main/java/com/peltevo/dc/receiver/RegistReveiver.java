/*
 * Asks HomeActivity to send the push client id when a broadcast arrives, but only when the
 * receiving context is a HomeActivity; any other context is ignored.
 */
package com.peltevo.dc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltevo.dc.activity.HomeActivity;

/**
 * 广播接受者
 */
public class RegistReveiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).sendPushClientId();
        }
    }

}
