/*
 * Runs on the decode thread's looper: a DECODE message carries one preview frame (bytes in obj,
 * width in arg1, height in arg2), which is turned a quarter turn, wrapped as a luminance source by
 * CameraManager and read with one reused MultiFormatReader. The outcome goes to the handler the
 * callback exposes, either as DECODE_FAILED or as DECODE_SUCCEEDED with the Result and a
 * thumbnail; QUIT stops this thread's looper.
 */
package com.fenletro.app.zxing.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenletro.app.zxing.callback.DecodeCallback;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.decode.handler.DecodeHandler.Messages;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * Decodes preview frames on the DecodeThread's looper and reports each result to the screen's
 * handler.
 */
final class DecodeHandler extends Handler {
    private final DecodeCallback controller;
    /**
     * One reader serves every frame, so its hints are set once here and its state is reset after
     * each decode.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(DecodeCallback controller, Hashtable<DecodeHintType, Object> hints) {
        this.controller = controller;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == Messages.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == Messages.QUIT) {
            // Ending the looper lets the thread finish; the screen-side handler waits for that
            // with a timed join.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        // The frame is landscape while the screen is portrait: turn the luminance plane 90°.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) lands in row x, column height-1-y of a height-wide image, a
                // clockwise turn; e.g. with width 4 and height 3, (0, 0) goes to index 2. The
                // sizes are then passed swapped.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        PlanarYUVLuminanceSource source = CameraManager.Companion.get().buildLuminanceSource(rotated, height, width);
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignored) {
        } finally {
            // Runs whether or not a code was found, so the next frame starts from a reset reader.
            reader.reset();
        }
        Handler handler = controller.getHandler();
        if (handler == null) {
            return;
        }
        if (result == null) {
            // While it is still previewing, the screen's handler answers this by asking for the
            // next frame.
            Message.obtain(handler, Messages.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(handler, Messages.DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        bundle.putParcelable(DecodeThread.companion.getBitmapKey(), Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
        message.setData(bundle);
        message.sendToTarget();
    }
}
