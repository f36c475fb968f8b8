package com.scan.camera.helper;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Tells the handler, a moment after each auto-focus, so that it can focus again.
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    private Handler handler;
    private int what;

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
            handler = null;
        }
    }
}
