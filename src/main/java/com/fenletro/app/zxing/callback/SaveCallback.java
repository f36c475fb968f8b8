/*
 * Callback reporting a saved image's path and bitmap, with HandlerHolder's handler.
 */
package com.fenletro.app.zxing.callback;

import android.graphics.Bitmap;

public interface SaveCallback extends HandlerHolder {
    void onImageSaved(String path, Bitmap bitmap);
}
