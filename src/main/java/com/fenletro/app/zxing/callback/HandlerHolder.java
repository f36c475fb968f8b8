package com.fenletro.app.zxing.callback;

import android.os.Handler;

/**
 * Holder that exposes a handler
 */
public interface HandlerHolder {
    /**
     * Both SaveCallback and DecodeCallback extend this interface, so every callback offers
     * restart() and a handler.
     */
    void restart();

    Handler getHandler();
}
