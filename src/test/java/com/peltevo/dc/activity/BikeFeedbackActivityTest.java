/*
 * Exercises BikeFeedbackActivity against BackendServer: a picture is attached through the gallery
 * chooser and uploaded, the form is sent with the confirm menu item, and the test reads the single
 * State.Feedback the server stored. setUp clears AppState.userId, sets MyApplication.bikeCode to
 * "B7" (which prefills the lock field), starts the server, binds LocationService, mounts external
 * storage and grants camera and storage permissions; tearDown clears bikeCode and stops the
 * server. The "page" extra selects the feedback type: 7 sends "1", 34 sends "2".
 */
package com.peltevo.dc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BikeFeedbackActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Cleared so a test that never calls login runs with no stored login, which the
        // failed-upload test relies on.
        AppState.userId = null;
        // bikeCode is static, so tearDown sets it back to null.
        MyApplication.bikeCode = "B7";
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granting both permissions up front lets the camera and gallery paths run without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        MyApplication.bikeCode = null;
        server.stop();
    }

    /** Taps the add button, picks the gallery and returns a picture file from it. */
    private void addPictureFromGallery(BikeFeedbackActivity a) throws Exception {
        a.findViewById(R.id.ivAddPic).performClick();
        await("choice dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Row 1 of the choice dialog is the gallery.
        choice.getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The gallery is opened through an ACTION_CHOOSER intent, which the test answers itself
        // below.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A 4096-byte temp file of zeros, returned as a file Uri in the result's data.
        File picture = File.createTempFile("fault", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[4096]);
        }
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The one feedback that the backend stored, once it has it. */
    private State.Feedback storedFeedback() throws Exception {
        await("feedback stored", () -> {
            // Locked on the state because the server writes it from its own threads; the wait ends
            // only when exactly one feedback is stored.
            synchronized (server.state()) {
                return server.state().feedback.size() == 1;
            }
        });
        return server.state().feedback.get(0);
    }

    @Test
    public void photoUploadThenFeedbackCarriesThePictureKey() throws Exception {
        State.Account me = login(server, "13600000001");
        final BikeFeedbackActivity a = Robolectric.buildActivity(BikeFeedbackActivity.class,
                new Intent().putExtra("page", 7)).setup().get();
        // The lock field is prefilled from MyApplication.bikeCode set in setUp.
        assertEquals("B7", ((EditText) a.findViewById(R.id.etLockId)).getText().toString());

        addPictureFromGallery(a);
        final LinearLayout pics = a.findViewById(R.id.layPicContainer);
        await("uploaded picture", () -> pics.getChildCount() == 1);
        String key;
        // With exactly one stored file, its key is the one the feedback must carry.
        synchronized (server.state()) {
            assertEquals(1, server.state().files.size());
            key = server.state().files.keySet().iterator().next();
        }

        ((EditText) a.findViewById(R.id.etMark)).setText("The chain is off");
        shadowOf(a).clickMenuItem(R.id.menu_confirm);
        State.Feedback f = storedFeedback();
        assertEquals(me.usercode, f.usercode);
        // picKey must be the uploaded file's key, not a local path.
        assertEquals(key, f.picKey);
        assertEquals("B7", f.bikeNo);
        assertEquals("The chain is off", f.content);
        assertEquals("1", f.type);
    }

    @Test
    public void deletedPictureIsNotSent() throws Exception {
        login(server, "13600000003");
        final BikeFeedbackActivity a = Robolectric.buildActivity(BikeFeedbackActivity.class,
                new Intent().putExtra("page", 7)).setup().get();
        addPictureFromGallery(a);
        final LinearLayout pics = a.findViewById(R.id.layPicContainer);
        await("uploaded picture", () -> pics.getChildCount() == 1);
        // Deleting asks for confirmation; the dialog's positive button removes the picture row.
        pics.getChildAt(0).findViewById(R.id.deleteView).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("picture removed", () -> pics.getChildCount() == 0);

        ((EditText) a.findViewById(R.id.etMark)).setText("The seat is loose");
        shadowOf(a).clickMenuItem(R.id.menu_confirm);
        State.Feedback f = storedFeedback();
        // A null picKey counts the same as an empty one.
        assertEquals("", f.picKey == null ? "" : f.picKey);
    }

    @Test
    public void failedUploadToastsInsteadOfCrashing() throws Exception {
        // No stored login: the upload comes back -903 without a file.
        final BikeFeedbackActivity a = Robolectric.buildActivity(BikeFeedbackActivity.class).setup().get();
        addPictureFromGallery(a);
        await("error toast", () -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // The failed upload must leave the picture container empty.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.layPicContainer)).getChildCount());
    }

    @Test
    public void illegalParkingPageSendsItsType() throws Exception {
        login(server, "13600000002");
        final BikeFeedbackActivity a = Robolectric.buildActivity(BikeFeedbackActivity.class,
                new Intent().putExtra("page", 34)).setup().get();
        ((EditText) a.findViewById(R.id.etMark)).setText("Parked on the pavement");
        shadowOf(a).clickMenuItem(R.id.menu_confirm);
        State.Feedback f = storedFeedback();
        // Page 34 sends type "2"; with no picture added, picKey stays empty.
        assertEquals("2", f.type);
        assertEquals("", f.picKey == null ? "" : f.picKey);
    }

    @Test
    public void largeGalleryBitmapIsStillSavedAndUploaded() throws Exception {
        login(server, "13600000004");
        final BikeFeedbackActivity a = Robolectric.buildActivity(BikeFeedbackActivity.class,
                new Intent().putExtra("page", 7)).setup().get();
        a.findViewById(R.id.ivAddPic).performClick();
        await("choice dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // A noisy picture that stays over 128 KB even at the lowest JPEG quality.
        int[] noise = new int[1800 * 1800];
        // A fixed seed gives the same picture on every run.
        java.util.Random random = new java.util.Random(7);
        // The top byte 0xff makes every pixel fully opaque; only the colour bits are random.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xff000000 | random.nextInt(0x1000000);
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(noise, 1800, 1800, android.graphics.Bitmap.Config.ARGB_8888);
        // The bitmap comes back as the "data" extra instead of a Uri, the other form a gallery
        // result can take.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        final LinearLayout pics = a.findViewById(R.id.layPicContainer);
        await("uploaded picture", () -> pics.getChildCount() == 1);
    }
}
