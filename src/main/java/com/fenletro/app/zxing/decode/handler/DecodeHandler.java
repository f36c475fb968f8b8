/*
 * Drives a scan loop from the main looper: restartPreview asks CameraManager for one frame, which
 * is delivered to the decode thread as DECODE, and for an autofocus, which is reported back here
 * as AUTO_FOCUS. While state is PREVIEW, each finished autofocus asks for another and each
 * DECODE_FAILED asks for another frame, so the loop keeps going. DECODE_SUCCEEDED sets SUCCESS,
 * which stops both until a restart. quit sets DONE, stops the camera preview and shuts the decode
 * thread down.
 */
package com.fenletro.app.zxing.decode.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenletro.app.zxing.callback.DecodeCallback;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.decode.DecodeThread;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Runs the scan on the screen's thread: asks the camera for frames and focus, hands frames to the
 * DecodeThread and reports a decoded code to the screen.
 */
public class DecodeHandler extends Handler {

    /**
     * Message ids shared with the DecodeThread's handler.
     */
    public static final class Messages {
        /**
         * DECODE and QUIT go to the decode thread's handler; DECODE_SUCCEEDED, DECODE_FAILED and
         * AUTO_FOCUS come back to this one.
         */
        public static final int DECODE = 1;
        public static final int DECODE_SUCCEEDED = 2;
        public static final int DECODE_FAILED = 3;
        public static final int AUTO_FOCUS = 4;
        public static final int RESTART_PREVIEW = 5;
        public static final int QUIT = 6;
    }

    private enum State { PREVIEW, SUCCESS, DONE }

    private final DecodeCallback callback;
    private final DecodeThread decodeThread;
    /**
     * Starts as SUCCESS so that focus or failure messages arriving before startDecoding request
     * nothing.
     */
    private State state = State.SUCCESS;

    public DecodeHandler(final DecodeCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        decodeThread = new DecodeThread(callback, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                callback.getPreview().addPoint(point);
            }
        });
    }

    public void startDecoding() {
        // A Thread can be started only once, so a second call skips straight to restarting the
        // preview.
        if (decodeThread.getState() == Thread.State.NEW) {
            decodeThread.start();
        }
        restartPreview();
    }

    public void restartPreview() {
        state = State.PREVIEW;
        CameraManager.Companion.get().requestPreviewFrame(decodeThread.getHandler(), Messages.DECODE);
        CameraManager.Companion.get().requestAutoFocus(this, Messages.AUTO_FOCUS);
        callback.restart();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case Messages.AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    CameraManager.Companion.get().requestAutoFocus(this, Messages.AUTO_FOCUS);
                }
                break;
            case Messages.DECODE_SUCCEEDED:
                state = State.SUCCESS;
                Bitmap image = message.getData().getParcelable(DecodeThread.companion.getBitmapKey());
                callback.onDecoded((Result) message.obj, image);
                break;
            case Messages.DECODE_FAILED:
                if (state == State.PREVIEW) {
                    CameraManager.Companion.get().requestPreviewFrame(decodeThread.getHandler(), Messages.DECODE);
                }
                break;
            case Messages.RESTART_PREVIEW:
                restartPreview();
                break;
        }
    }

    public void quit() {
        state = State.DONE;
        CameraManager.Companion.get().stopPreview();
        // Only a thread that was started is told to quit; the join waits at most 500 ms, and an
        // interrupt just ends the wait.
        if (decodeThread.getState() != Thread.State.NEW) {
            Message.obtain(decodeThread.getHandler(), Messages.QUIT).sendToTarget();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException ignored) {
            }
        }
        // Drops outcomes already queued so the callback hears nothing after quit.
        removeMessages(Messages.DECODE_SUCCEEDED);
        removeMessages(Messages.DECODE_FAILED);
    }
}
