/*
 * Adds QR decoding and surface handling to the camera base. When the camera starts depends on both
 * the surface and the activity lifecycle. surfaceCreated starts the camera the first time.
 * surfaceReady remembers that the surface still exists, so onResume can restart the camera after a
 * pause. onPause quits the DecodeHandler and stops the camera, and startCamera creates a new
 * handler. The handler reports results through onDecoded, which schedules the finish and plays the
 * beep, vibration and torch-off feedback.
 */
package com.peltevo.dc.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.peltevo.dc.R;
import com.peltevo.dc.util.AppLog;
import com.google.zxing.Result;
import com.fenletro.app.zxing.callback.DecodeCallback;
import com.fenletro.app.zxing.decode.handler.DecodeHandler;
import com.fenletro.app.zxing.view.QRPreview;

public abstract class AbstractQRPreviewActivity extends AbstractCameraActivity implements SurfaceHolder.Callback, View.OnClickListener, DecodeCallback {

    @BindView(R.id.previewView)
    SurfaceView preview;
    @BindView(R.id.qrPreview)
    QRPreview qrPreview;
    @BindView(R.id.ivFlashlight)
    ImageView ivFlashlight;

    private SurfaceHolder surfaceHolder = null;
    private Boolean surfaceReady = false;
    protected Boolean ignoreStatusEvents = false;
    /**
     * Created in initViews (again in startCamera after a pause), quit and set to null in onPause.
     */
    protected DecodeHandler decodeHandler;
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void startCamera(SurfaceHolder holder) {
        super.startCamera(holder);
        // onPause quits and drops the decode handler, so coming back needs a new one.
        if (decodeHandler == null) {
            decodeHandler = new DecodeHandler(this);
        }
        decodeHandler.startDecoding();
    }



    /**
     * Subclasses that override this must call super, or the finish timer and scan feedback are
     * skipped.
     */
    @Override
    @CallSuper
    public void onDecoded(Result rawResult, Bitmap thumb) {
        AppLog.logDebug("dana3","^^^^^^^@");

        finishTimer.scheduleFinish();
        playScanFeedback();
    }

    @Override
    protected void setFlashlight(boolean flashlight) {
        super.setFlashlight(flashlight);
        // The icon's selected state follows the requested value. If ivFlashlight is null, only the
        // torch state changes.
        if(ivFlashlight!=null)
            ivFlashlight.setSelected(flashlight);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Created here for the first start. After a pause, startCamera creates a new one.
        decodeHandler = new DecodeHandler(this);
        ivFlashlight.setOnClickListener(this);
        surfaceHolder = preview.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @NonNull
    @Override
    public QRPreview getPreview() {
        return qrPreview;
    }

    @Override
    public void restart() {
        qrPreview.refresh();
    }

    @Override
    public Handler getHandler() {
        return decodeHandler;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ivFlashlight:
            // Toggles the torch from its tracked state, not from the icon's selected state.
            setFlashlight(!flashlightOn);
            break;
        }
    }


    @Override
    protected void onPause() {
        // The handler is quit and nulled before the camera closes. The null check covers a second
        // pause that comes before any restart.
        if (decodeHandler != null) {
            decodeHandler.quit();
            decodeHandler = null;
        }
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ignoreStatusEvents = false;
        // If the surface is still there after a pause, the camera restarts here. If it was
        // destroyed, surfaceCreated restarts it instead.
        if (surfaceReady && surfaceHolder != null){
            startCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // surfaceReady keeps the camera from being started twice for the same surface.
        if (!surfaceReady) {
            surfaceReady = true;
            startCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing this makes onResume wait for surfaceCreated, so the camera is not opened on a
        // surface that is gone.
        surfaceReady = false;
    }

}
