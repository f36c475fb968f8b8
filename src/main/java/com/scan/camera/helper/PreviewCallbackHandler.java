/*
 * Delivers a camera preview frame to a handler as a message carrying the preview width and height
 * from ConfigManager and the frame bytes. The handler is cleared after each delivery, so
 * setHandler must be called again for every frame wanted.
 */
package com.scan.camera.helper;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the handler that asked for it.
 */
public final class PreviewCallbackHandler implements Camera.PreviewCallback {
    private final ConfigManager configManager;
    private final boolean oneShot;
    private Handler handler;
    private int what;

    public PreviewCallbackHandler(ConfigManager configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    public void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!oneShot) {
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            Point resolution = configManager.getCameraResolution();
            // arg1 and arg2 carry the width and height, and obj carries the frame bytes.
            handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
            handler = null;
        }
    }
}
