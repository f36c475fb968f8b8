package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenletro.app.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import com.peltevo.dc.map.MapTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner decodes a QR frame handed to the app's own preview callback (Robolectric's camera
 * stands in for the device), asks the backend stand-in for the bike's lock and acts on the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class QRPreviewActivityTest {
    private BackendServer server;
    private State.Account account;
    private State.Bike bike;
    private ActivityController<? extends AbstractQRPreviewActivity> controller;
    private AbstractQRPreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        // Gives every media source a 100 ms duration and no preparation delay, so the scanner's
        // beep player can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        account = RecordsTestSupport.login(server, "13912345678");
        // Starts from the backend's deposit amount and a 1000-cent balance, so by default a scan
        // goes straight to unlocking. Tests lower these values to reach other paths.
        account.depositCents = server.state().depositCents;
        account.balanceCents = 1000;
        // Any bike from the backend will do, because the tests compare only against this bike's
        // own fields.
        bike = server.state().bikes.values().iterator().next();
        open(QRPreviewActivity.class);
    }

    private void open(Class<? extends AbstractQRPreviewActivity> screen) {
        // setup() runs create, start and resume. The scanner's surface callbacks run only when
        // startSurface invokes them.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        startSurface();
    }

    @After
    public void tearDown() {
        // The activity is taken down in lifecycle order before the backend stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void bikeCodeOpensTheUnlockPageWithTheLockTheBackendGave() throws Exception {
        // A full URL whose b parameter carries the bike number. The scanner must pass the
        // backend's lock number and lock type on to the unlock screen and then finish.
        showFrame("https://app.bikeshare.example/qr?b=" + bike.bikeNo);
        Intent next = awaitNext();
        assertEquals(OpenBikeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bike.lockNo, next.getStringExtra("lockNo"));
        assertEquals(bike.lockType, next.getStringExtra("lockType"));
        // queriedBike records which bike the backend was asked about, which proves the lookup went
        // through the server.
        assertEquals(bike.bikeNo, account.queriedBike);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowBalanceGoesToRechargeAndAsksAgainOnReturn() throws Exception {
        account.balanceCents = 0;
        // Only the bare b= key is given. With no balance, the scan stops at a dialog whose
        // positive button opens the recharge screen.
        showFrame("b=" + bike.bikeNo);
        RecordsTestSupport.await("the rent-balance dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent recharge = awaitNext();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());

        // The balance is restored before RESULT_OK is delivered, so the repeated check passes and
        // the same bike reaches the unlock screen without another frame.
        account.balanceCents = 1000;
        shadowOf(activity).receiveResult(recharge, Activity.RESULT_OK, new Intent());
        assertEquals(OpenBikeActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void codeWithoutBikeKeyGivesTheTipAndScanningGoesOn() throws Exception {
        // Text without a b key must never reach the backend: queriedBike stays null, a tip dialog
        // shows and the screen stays open.
        showFrame("https://example.org/not-a-bike");
        RecordsTestSupport.await("the tip", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(activity.isFinishing());
        assertEquals(null, account.queriedBike);
        ShadowDialog.getLatestDialog().dismiss();
        // Idling lets the dismiss handler run before the next frame is handed over.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The preview is asked again for a frame, so the next code is read.
        showFrame("b=" + bike.bikeNo);
        assertEquals(OpenBikeActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void comingBackFromTheBackgroundScansAgain() throws Exception {
        // Pausing and resuming must leave the scanner ready for a frame without the surface
        // callbacks being fired again.
        controller.pause().resume();
        showFrame("b=" + bike.bikeNo);
        assertEquals(OpenBikeActivity.class.getName(), awaitNext().getComponent().getClassName());
    }

    @Test
    public void scanScreenReturnsTheBikeNumber() throws Exception {
        controller.pause().stop().destroy();
        // ScanActivity uses the same scanner base, but returns the decoded bike number as the code
        // extra with RESULT_OK instead of opening the unlock page.
        open(ScanActivity.class);
        showFrame("https://app.bikeshare.example/qr?b=" + bike.bikeNo);
        RecordsTestSupport.await("the result", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(bike.bikeNo, shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void torchLeftOnWhenLeavingComesOnAtTheFirstTapInTheNextScanner() throws Exception {
        // Grants the camera permission and declares a camera flash, so the device appears able to
        // light the torch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        FeatureInfo flash = new FeatureInfo();
        flash.name = PackageManager.FEATURE_CAMERA_FLASH;
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(flash);
        tapFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        // The torch is still on when the first scanner is destroyed. The next scanner's first tap
        // must turn it on, not off.
        controller.pause().stop().destroy();
        open(QRPreviewActivity.class);
        tapFlashlight();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }

    @Test
    public void leavingTheScannerReleasesItsBeepPlayer() {
        // The beep player is taken from the first scanner. After that scanner is destroyed, the
        // player must be in state END, which means release() was called.
        MediaPlayer beep = ReflectionHelpers.getField(activity, "beepPlayer");
        controller.pause().stop().destroy();
        open(QRPreviewActivity.class);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).getState());
    }

    private Camera camera() {
        // CameraManager is a shared singleton, so this returns the camera of whichever scanner is
        // current.
        return ReflectionHelpers.getField(CameraManager.Companion.get(), "camera");
    }

    private void tapFlashlight() {
        // A camera comes out of open() with its torch off.
        camera().getParameters().set("flash-mode-values", "off,torch");
        camera().getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        activity.findViewById(R.id.ivFlashlight).performClick();
    }

    private void startSurface() {
        SurfaceView preview = activity.findViewById(R.id.previewView);
        SurfaceHolder holder = preview.getHolder();
        // Fires surfaceCreated on every callback the activity registered on the fake holder, as a
        // real surface would when it appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Hands the camera's preview callback a landscape NV21 frame whose portrait view shows the code. */
    private void showFrame(String text) throws Exception {
        // Reads the camera field reflectively from the CameraManager singleton, the same field
        // camera() reads.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.Companion.get());
        // The preview size is landscape, width by height, while the decoder crops a portrait view
        // of height by width.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        android.graphics.Rect frame = CameraManager.Companion.get().getFramingRect();
        android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The framing rect in the portrait frame (height x width) the decoder crops.
        int cropLeft = frame.left * height / screen.widthPixels, cropRight = frame.right * height / screen.widthPixels;
        int cropTop = frame.top * width / screen.heightPixels, cropBottom = frame.bottom * width / screen.heightPixels;
        // The largest square that fits inside the crop, so the code can be centred in it.
        int side = Math.min(cropRight - cropLeft, cropBottom - cropTop);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // These offsets centre the square. For example, a 300 by 200 crop gives side 200 and moves
        // left in by (300 - 200) / 2 = 50.
        int left = cropLeft + (cropRight - cropLeft - side) / 2, top = cropTop + (cropBottom - cropTop - side) / 2;
        // An NV21 buffer holds width*height luma bytes followed by half as many chroma bytes. Only
        // the luma plane is filled, with white (255).
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, 0, width * height, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // portrait (px, py) comes from landscape (py, height - px - 1)
                    int px = left + x, py = top + y;
                    // Each dark module is written as luma 0 at row height - px - 1, column py of
                    // the landscape buffer. Rotating the frame to portrait therefore shows the
                    // code upright at (px, py).
                    data[py + (height - px - 1) * width] = 0;
                }
            }
        }
        // Delivers the frame through the preview callback the scanner registered, as if the camera
        // had produced it.
        shadowOf(camera).invokePreviewCallback(data);
    }

    private Intent awaitNext() throws Exception {
        final Intent[] next = new Intent[1];
        // Polls, idling the looper between tries, until some activity start is recorded. The
        // one-element array lets the lambda hand the intent out.
        RecordsTestSupport.await("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
