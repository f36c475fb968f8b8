/*
 * Drives AuthActivity against BackendServer: each test signs an account in, opens the screen,
 * fills the three photo slots through the chooser dialog and a hand-made CardPreviewActivity
 * result, then submits from the options menu and checks the account fields and file keys in the
 * server's State. setUp starts the server (which also binds LocationService) and marks external
 * storage mounted, and tearDown stops it. photograph compares the server's file count before and
 * after each photo, so slots must be filled one at a time.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static com.peltevo.dc.activity.AccountTestSupport.click;
import static com.peltevo.dc.activity.AccountTestSupport.latestToast;
import static com.peltevo.dc.activity.AccountTestSupport.signedIn;
import static com.peltevo.dc.activity.AccountTestSupport.text;
import static com.peltevo.dc.activity.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AuthActivity (page 17): three ID photos from the card-frame camera, uploaded, then submitted. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * Started in setUp and stopped in tearDown; photograph and the assertions read its State
     * directly.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AccountTestSupport.startBackend();
        // Set before any screen opens, so the photo flow runs with external storage reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the slot, picks "take a photo", and answers the card-frame screen with a photo. */
    private void photograph(final AuthActivity auth, int slot, int color) throws Exception {
        // Taken before the tap, so the wait below can tell that exactly one new file reached the
        // server for this slot.
        final int files = server.state().files.size();
        click(auth.findViewById(slot));
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((AlertDialog) chooser).getListView().performItemClick(null, 0, 0);
        // Robolectric records the startActivityForResult call instead of launching the screen, so
        // the test checks the intent and answers it itself.
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(CardPreviewActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertNotNull(camera.intent.getStringExtra("title"));
        // A 100x58 bitmap filled with the slot's colour gives each slot a distinct image; it is
        // returned under "Extra_Bitmap" with RESULT_OK.
        Bitmap card = Bitmap.createBitmap(100, 58, Bitmap.Config.ARGB_8888);
        card.eraseColor(color);
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("Extra_Bitmap", card));
        // The upload's progress closes once the app has taken the reply (a server photo may have
        // emptied the slot before).
        Dialog uploading = ShadowDialog.getLatestDialog();
        // The uploading dialog was taken right after the result was delivered; the wait allows 10
        // s for the file count to rise by one, that dialog to close and the slot to hold no child
        // views.
        assertTrue(waitUntil(() -> server.state().files.size() == files + 1 && !uploading.isShowing()
                && ((android.view.ViewGroup) auth.findViewById(slot)).getChildCount() == 0, 10000));
    }

    /**
     * The lifecycle is stepped by hand up to window focus, so the screen is laid out before any
     * reply arrives.
     */
    private AuthActivity open() throws Exception {
        // Laid out before the GetIDPhoto reply comes, as on a device (the reply sizes its images
        // to the slots).
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).create().start().postCreate(null)
                .visible().resume().postResume().windowFocusChanged(true).get();
        // The condition never holds, so this only pumps the main looper for 500 ms, giving the
        // GetIDPhoto reply time to arrive; the false result is ignored.
        waitUntil(() -> false, 500);
        return auth;
    }

    @Test
    public void photosUploadedAndSubmittedForReview() throws Exception {
        State.Account a = signedIn(server, "13800000041");
        AuthActivity auth = open();
        photograph(auth, R.id.layHead, Color.RED);
        photograph(auth, R.id.layNation, Color.GREEN);
        photograph(auth, R.id.layCard, Color.BLUE);
        ((EditText) auth.findViewById(R.id.inputName)).setText("Zhang");
        ((EditText) auth.findViewById(R.id.inputIC)).setText("11010519491231002X");

        // The complete menu item sends the name, ID number and uploaded keys; the activity
        // finishes once the server accepts them.
        shadowOf(auth).clickMenuItem(R.id.complete);
        assertTrue(waitUntil(auth::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals(text(R.string.auth_complate), latestToast());
        // Status 1 is the value these tests treat as awaiting review.
        assertEquals(1, a.photoStatus);
        assertEquals("Zhang", a.photoName);
        // Only the positive and in-hand keys are checked against the server's stored files.
        assertTrue(server.state().files.containsKey(a.positiveKey));
        assertTrue(server.state().files.containsKey(a.inhandKey));
    }

    @Test
    public void rejectedPhotosAreShownWithReasonAndCanBeResent() throws Exception {
        State.Account a = signedIn(server, "13800000042");
        AuthActivity first = open();
        photograph(first, R.id.layHead, Color.RED);
        photograph(first, R.id.layNation, Color.GREEN);
        photograph(first, R.id.layCard, Color.BLUE);
        // The first three keys in the files map's iteration order become the account's stored
        // photos; the fields below, with status 3 and a reason, make them a rejected submission.
        a.positiveKey = server.state().files.keySet().toArray(new String[0])[0];
        a.backKey = server.state().files.keySet().toArray(new String[0])[1];
        a.inhandKey = server.state().files.keySet().toArray(new String[0])[2];
        a.photoName = "Zhang";
        a.photoId = "11010519491231002X";
        a.photoStatus = 3;
        a.photoReason = "Photo is blurred";

        // Reopened on the rejected record: the reply fills the marquee with the reason and
        // prefills the name.
        AuthActivity auth = open();
        assertTrue(waitUntil(() -> "Photo is blurred".equals(((android.widget.TextView) auth.findViewById(R.id.tvMarquee)).getText().toString()), 10000));
        assertEquals("Zhang", ((EditText) auth.findViewById(R.id.inputName)).getText().toString());
        // Only the head slot is retaken; the other two keep the photos from the rejected record.
        photograph(auth, R.id.layHead, Color.YELLOW);
        shadowOf(auth).clickMenuItem(R.id.complete);
        assertTrue(waitUntil(auth::isFinishing, 10000));
        assertEquals(1, a.photoStatus);
        // After the resend, positiveKey no longer equals the first key in the map, so the retaken
        // photo replaced it.
        assertFalse(a.positiveKey.equals(server.state().files.keySet().toArray(new String[0])[0]));

        // Sending again while the review is pending is refused with its own text.
        AuthActivity again = open();
        // Status is now 1, so this submission meets the pending-review refusal.
        photograph(again, R.id.layHead, Color.BLACK);
        ((EditText) again.findViewById(R.id.inputName)).setText("Zhang");
        shadowOf(again).clickMenuItem(R.id.complete);
        assertTrue(waitUntil(() -> "没有审核失败记录".equals(latestToast()), 10000));
        // The refusal leaves the screen open.
        assertFalse(again.isFinishing());
    }
}
