/*
 * Drives InfoActivity in Robolectric against the backend stub, starting every test from a profile
 * the screen has already loaded: setUp signs an account in, gives it a nickname on the server and
 * waits until the label shows it. The nickname test starts the edit page from the intent
 * InfoActivity sent, hands its result back with receiveResult, then saves through the complete
 * menu item and checks the server account and MyApplication.user. The picture tests choose a
 * source in the dialog, write bitmaps where the requests point, return each result in turn, and
 * wait for the upload to set the account's head key and the user's picture path. The camera test
 * recreates the screen between the steps.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.log.BitmapUtils;
import com.peltevo.dc.base.log.FileUtils;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import static com.peltevo.dc.activity.AccountTestSupport.click;
import static com.peltevo.dc.activity.AccountTestSupport.signedIn;
import static com.peltevo.dc.activity.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** InfoActivity: profile from GetUserInfo, nickname through page 32, head picture through crop and upload. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    /**
     * Started anew for each test; its state holds the account the activity reads and writes.
     */
    private BackendServer server;
    private State.Account account;
    private InfoActivity info;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.startBackend();
        // Storage is reported mounted before the activity is built, since the picture tests write
        // image files through FileUtils and BitmapUtils.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        account = signedIn(server, "13800000051");
        // Set on the server after sign-in and before the screen exists, so the wait below passes
        // only once the screen shows the profile it fetched.
        account.nickName = "Rider";
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // Polls for up to 10 s because the profile reply arrives on another thread.
        assertTrue(waitUntil(() -> "Rider".equals(((TextView) info.findViewById(R.id.tvNick)).getText().toString()), 10000));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nicknameEditedOnPage32IsSaved() throws Exception {
        assertEquals("Account: " + account.usercode, ((TextView) info.findViewById(R.id.tvAccount)).getText().toString());
        click(info.findViewById(R.id.layNick));
        // The nickname row starts the edit page for a result, with request code 4.
        ShadowActivity.IntentForResult page = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(EditValueActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(4, page.requestCode);

        // Built from the very intent InfoActivity sent, so the edit page shows the current
        // nickname already filled in.
        EditValueActivity edit = Robolectric.buildActivity(EditValueActivity.class, page.intent).setup().get();
        EditText value = (EditText) edit.findViewById(R.id.etValue);
        assertEquals("Rider", value.getText().toString());
        value.setText("Speedy");
        shadowOf(edit).clickMenuItem(R.id.complete);
        assertTrue(edit.isFinishing());
        // Robolectric delivers no result by itself: the edit page's code and intent are handed to
        // InfoActivity, which changes the label at once, before anything is sent.
        shadowOf(info).receiveResult(page.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Speedy", ((TextView) info.findViewById(R.id.tvNick)).getText().toString());

        // The complete menu item saves the change; the wait covers the request, after which the
        // activity finishes.
        shadowOf(info).clickMenuItem(R.id.complete);
        assertTrue(waitUntil(info::isFinishing, 10000));
        assertEquals("Speedy", account.nickName);
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result carries type 2 after a nickname change, while the gallery test expects type 1
        // after a picture change.
        assertEquals(2, shadowOf(info).getResultIntent().getIntExtra("type", 0));
        assertEquals("Speedy", MyApplication.user.getNickName());
    }

    @Test
    public void headPictureFromGalleryIsCroppedUploadedAndSaved() throws Exception {
        // In the picture dialog, item 1 leads to request code 2 (the gallery) and item 0 to
        // request code 1 (the camera), as the two picture tests assert.
        click(info.findViewById(R.id.ivChangeHead));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        // A 64x64 bitmap is saved to this file, and the file's URI is returned as the gallery
        // pick.
        File picked = FileUtils.getOrCreateFile("images", "picked.jpg");
        BitmapUtils.saveBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "images", "picked.jpg");
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The square crop (android-crop) writes its result to the file the app named.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // Returning the pick starts the crop at once, with request code 3 and an output URI.
        assertEquals(3, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(out);
        // The crop result is written under the output URI's last path segment in images, where the
        // activity reads it once RESULT_OK arrives.
        BitmapUtils.saveBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), "images", out.getLastPathSegment());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The upload is done when the server holds a head key and the user's picture path ends
        // with it.
        assertTrue(waitUntil(() -> account.headKey != null && MyApplication.user.getHeadpicpath() != null
                && MyApplication.user.getHeadpicpath().endsWith(account.headKey), 10000));
        // The nickname is unchanged: the picture upload touches nothing else on the account.
        assertEquals("Rider", account.nickName);
        // Going back after a picture change still sets a result, with type 1.
        info.onBackPressed();
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("type", 0));
    }

    @Test
    public void headPictureFromCameraIsUploadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        // FileProvider keeps the storage root of an earlier test, and each test has its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // A second screen with its own controller, so that it can be recreated; the one from setUp
        // plays no part here.
        ActivityController<InfoActivity> screen = Robolectric.buildActivity(InfoActivity.class).setup();
        click(screen.get().findViewById(R.id.ivChangeHead));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);

        // Android may recreate the screen while the camera, and then the crop, is in front.
        shadowOf(screen.recreate().get()).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BitmapUtils.saveBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), "images", out.getLastPathSegment());
        // Recreated once more before the crop result, which the newest instance still uploads.
        shadowOf(screen.recreate().get()).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(waitUntil(() -> account.headKey != null && MyApplication.user.getHeadpicpath() != null
                && MyApplication.user.getHeadpicpath().endsWith(account.headKey), 10000));
    }
}
