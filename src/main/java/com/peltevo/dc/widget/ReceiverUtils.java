package com.peltevo.dc.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registers broadcast receivers for the app's own broadcasts on the given context. Each receiver
 * hears its broadcasts with the context it was registered on (the screen), as the screens'
 * receivers check it; unregistering a receiver that is not registered is ignored.
 */
public class ReceiverUtils {
    private static final Map<BroadcastReceiver, BroadcastReceiver> registered = new WeakHashMap<>();

    public static void register(final Context context, final BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        BroadcastReceiver relay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ignored, Intent intent) {
                receiver.onReceive(context, intent);
            }
        };
        unregister(context, receiver);
        synchronized (registered) {
            registered.put(receiver, relay);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(relay, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(relay, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        BroadcastReceiver relay;
        synchronized (registered) {
            relay = registered.remove(receiver);
        }
        if (relay == null) {
            return;
        }
        try {
            context.unregisterReceiver(relay);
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
