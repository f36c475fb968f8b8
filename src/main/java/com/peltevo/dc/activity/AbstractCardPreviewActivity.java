/*
 * Drives a camera preview behind a card frame and turns one preview frame into a saved, cropped
 * JPEG bitmap. The surface callbacks and onResume start the camera through onSurfaceReady.
 * startScan asks for auto focus, and frameHandler answers the focus message by requesting a
 * preview frame; the frame message then carries the NV21 bytes and size into saveFrame. saveFrame
 * compresses, rotates, crops to the wide framing rectangle, caps the width and saves, then hands
 * the file path on through onImageSaved to onCodeScanned. surfaceReady is the state shared by the
 * surface callbacks and onResume.
 */
package com.peltevo.dc.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.fenletro.app.zxing.callback.SaveCallback;
import com.fenletro.app.zxing.camera.CameraManager;
import com.fenletro.app.zxing.view.CardPreview;
import com.peltevo.dc.R;
import com.peltevo.dc.base.log.BitmapUtils;
import com.peltevo.dc.base.log.FileUtils;

import java.io.ByteArrayOutputStream;

/**
 * Card-frame camera screen: shows the preview under the card frame and captures one preview frame,
 * cropped to the frame, as a bitmap saved under "images". The camera starts once the surface exists.
 */
public abstract class AbstractCardPreviewActivity extends AbstractCameraActivity implements SurfaceHolder.Callback, View.OnClickListener, SaveCallback {

    /**
     * Message codes frameHandler tells apart: AUTO_FOCUS leads to a frame request, and CAPTURE
     * carries the frame itself.
     */
    private static final int AUTO_FOCUS = 1;
    private static final int CAPTURE = 2;
    /** Widest bitmap handed back, so the result fits in an Intent. */
    private static final int MAX_WIDTH = 480;

    SurfaceView preview;
    CardPreview cardPreview;
    ImageView ivFlashlight;

    private SurfaceHolder surfaceHolder = null;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume restarts the camera only while it
     * is true, because on a freshly created surface surfaceCreated starts the camera itself.
     */
    private boolean surfaceReady = false;

    /**
     * Bound to the main looper, so captureFrame and the whole of saveFrame (decode, crop, file
     * write) run on the UI thread.
     */
    private final Handler frameHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTO_FOCUS) {
                captureFrame();
            } else if (msg.what == CAPTURE && msg.obj instanceof byte[]) {
                saveFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        ivFlashlight.setOnClickListener(this);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void onSurfaceReady(SurfaceHolder holder) {
        startCamera(holder);
        restart();
    }

    /** Captures after the camera has focused. */
    protected void startScan() {
        CameraManager.Companion.get().requestAutoFocus(frameHandler, AUTO_FOCUS);
    }

    /** Captures the next preview frame. */
    protected void captureFrame() {
        CameraManager.Companion.get().requestPreviewFrame(frameHandler, CAPTURE);
    }

    private void saveFrame(byte[] data, int width, int height) {
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, width, height), 90, out);
        byte[] jpeg = out.toByteArray();
        // The preview is landscape; the frame rectangle is in portrait preview coordinates.
        Bitmap frame = BitmapUtils.rotateBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), 90);
        Rect rect = CameraManager.Companion.get().getWideFramingRectInPreview();
        Bitmap card = frame;
        if (rect != null) {
            // Copied first because intersect clips the rectangle in place, which would otherwise
            // alter the camera manager's rectangle. A rectangle lying wholly outside the bitmap
            // leaves the frame uncropped.
            rect = new Rect(rect);
            if (rect.intersect(0, 0, frame.getWidth(), frame.getHeight())) {
                card = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());
            }
        }
        if (card.getWidth() > MAX_WIDTH) {
            // Height scales in proportion, multiplied before dividing to keep integer precision: a
            // 960 x 600 crop becomes 480 x 300.
            card = Bitmap.createScaledBitmap(card, MAX_WIDTH, card.getHeight() * MAX_WIDTH / card.getWidth(), true);
        }
        // Named by the current time in whole seconds, e.g. 12345678 ms gives 12345.jpg. The path
        // handed on is rebuilt from the same folder and name.
        String name = System.currentTimeMillis() / 1000 + ".jpg";
        BitmapUtils.saveBitmap(card, "images", name);
        onImageSaved(FileUtils.getOrCreateFile("images", name).getPath(), card);
    }

    @Override
    public void onImageSaved(String path, Bitmap bitmap) {
        // The saved file's path takes the place of a scanned code.
        onCodeScanned(path, bitmap);
    }

    @CallSuper
    public void onCodeScanned(@NonNull String code, Bitmap bitmap) {
        // Subclasses must call this, because it schedules the screen to close and plays the scan
        // feedback.
        finishTimer.scheduleFinish();
        playScanFeedback();
    }

    @Override
    public void restart() {
        cardPreview.refresh();
    }

    @Override
    public Handler getHandler() {
        return frameHandler;
    }

    @Override
    protected void setFlashlight(boolean flashlight) {
        super.setFlashlight(flashlight);
        if (ivFlashlight != null)
            ivFlashlight.setSelected(flashlight);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivFlashlight) {
            setFlashlight(!flashlightOn);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceReady && surfaceHolder != null) {
            onSurfaceReady(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        // Pending focus or frame messages are dropped before the camera stops, so none of them
        // reaches a stopped camera.
        frameHandler.removeCallbacksAndMessages(null);
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!surfaceReady) {
            surfaceReady = true;
            onSurfaceReady(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
