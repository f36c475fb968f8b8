package com.peltevo.dc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers broadcast receivers for the app's own broadcasts on the given context; unregistering a
 * receiver that is not registered is ignored.
 */
public class ReceiverUtils {

    public static void register(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        register(context, receiver, action);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }
}
