// Stand-in for MobTools' com.mob.tools.utils.UIHandler (Mob's SDK is not served): runs the
// callback for a message on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        Message msg = new Message();
        msg.what = what;
        return sendMessage(msg, callback);
    }

    public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.handleMessage(msg);
            }
        });
    }
}
