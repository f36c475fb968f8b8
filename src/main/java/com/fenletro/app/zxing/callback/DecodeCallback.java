package com.fenletro.app.zxing.callback;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.fenletro.app.zxing.view.QRPreview;

/**
 * Receives decode results and supplies both the scan preview and a handler.
 */
public interface DecodeCallback extends HandlerHolder {
    /**
     * Receives a decode result together with its image
     */
    void onDecoded(Result result, Bitmap image);

    /**
     * Get the scan preview view
     */
    QRPreview getPreview();
}
