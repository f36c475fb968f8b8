/*
 * Drives CardPreviewActivity's camera flow through Robolectric shadows. The surface callbacks are
 * fired by hand to open the camera. The shadow camera's autofocus and preview callbacks are then
 * invoked and the main looper is advanced. The Camera is read by reflection from the CameraManager
 * singleton's field named "camera". Each test starts and at once stops the backend. Each test also
 * gives every ShadowMediaPlayer source a 100 ms duration, so any media prepared by the screen has
 * info to report.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenletro.app.zxing.camera.CameraManager;
import com.peltevo.dc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static com.peltevo.dc.activity.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CardPreviewActivity: once the camera has focused, one preview frame becomes the card bitmap. */
@RunWith(RobolectricTestRunner.class)
public class CardPreviewActivityTest {

    @Test
    public void focusedFrameIsReturnedAsCardBitmap() throws Exception {
        AccountTestSupport.startBackend().stop();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Storage is reported as mounted, because the result's Extra_Code path must name a file
        // that exists.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final CardPreviewActivity card = Robolectric.buildActivity(CardPreviewActivity.class,
                new Intent().putExtra("title", "Front")).setup().get();
        SurfaceView preview = (SurfaceView) card.findViewById(R.id.previewView);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake surface holder never calls its callbacks on its own. Calling
        // surfaceCreated on each callback is what lets the screen open the camera and start the
        // preview.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.Companion.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // The focus result reaches the screen 1.5 s later; then it asks for one frame.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized for a YUV 4:2:0 preview, width × height × 3/2 bytes; a 640×480
        // preview, for example, takes 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // waitUntil polls for up to 10000 ms until the activity is finishing, which happens once
        // the frame has become the result.
        assertTrue(waitUntil(card::isFinishing, 10000));

        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        Intent result = shadowOf(card).getResultIntent();
        Bitmap bitmap = result.getParcelableExtra("Extra_Bitmap");
        assertNotNull(bitmap);
        assertTrue(new File(result.getStringExtra("Extra_Code")).exists());
    }

    @Test
    public void previewRunsAgainAfterComingBack() throws Exception {
        AccountTestSupport.startBackend().stop();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<CardPreviewActivity> controller = Robolectric.buildActivity(CardPreviewActivity.class,
                new Intent().putExtra("title", "Front").putExtra("visible", true)).setup();
        SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.previewView);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // Pausing and resuming must leave the camera previewing again, which the shadow reports
        // afterwards.
        controller.pause().resume();
        Camera camera = ReflectionHelpers.getField(CameraManager.Companion.get(), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // The lifecycle is driven to destroy, so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
