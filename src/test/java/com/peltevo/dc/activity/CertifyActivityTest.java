/*
 * Tests CertifyActivity's identity form against the backend started by AccountTestSupport. Each
 * test signs an account in, opens the screen with open, fills the name and ID fields and clicks.
 * It then checks the account on the server, the latest toast or the next started activity. open
 * waits until MyApplication.user has both deposit and foregift, that is, until the screen's
 * balance request has answered. The cases are: a valid form with a deposit leads to AuthActivity,
 * a certified account without a deposit goes to DepositActivity, an ID held by another account is
 * refused, and invalid input is stopped before any request.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.peltevo.dc.activity.AccountTestSupport.click;
import static com.peltevo.dc.activity.AccountTestSupport.latestToast;
import static com.peltevo.dc.activity.AccountTestSupport.nextStarted;
import static com.peltevo.dc.activity.AccountTestSupport.signedIn;
import static com.peltevo.dc.activity.AccountTestSupport.text;
import static com.peltevo.dc.activity.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CertifyActivity (page 14): balance and deposit, then IdentityCheck and the next page. */
@RunWith(RobolectricTestRunner.class)
public class CertifyActivityTest {
    /**
     * The tests treat this ID number as one the checks accept; "110105194912310021", which differs
     * only in its last character, is the one they reject.
     */
    private static final String ID = "11010519491231002X";
    private BackendServer server;

    @Before
    public void setUp() {
        server = AccountTestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CertifyActivity open(State.Account a) throws Exception {
        CertifyActivity c = Robolectric.buildActivity(CertifyActivity.class).setup().get();
        // The screen's balance request has answered only when both values are non-null. Filling or
        // clicking before then would race that request.
        assertTrue(waitUntil(() -> MyApplication.user.getDeposit() != null && MyApplication.user.getForegift() != null, 10000));
        return c;
    }

    private void fill(CertifyActivity c, String name, String id) {
        ((EditText) c.findViewById(R.id.inputName)).setText(name);
        ((EditText) c.findViewById(R.id.inputIC)).setText(id);
    }

    @Test
    public void certifiedWithDepositGoesToIdPhotos() throws Exception {
        State.Account a = signedIn(server, "13800000031");
        // 9900 cents must appear on the user as "99.00".
        a.depositCents = 9900;
        CertifyActivity c = open(a);
        assertEquals("99.00", MyApplication.user.getDeposit());
        fill(c, "Zhang", ID);
        click(c.findViewById(R.id.btnBind));
        Intent next = nextStarted(10000);
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.identityChecked);
        assertEquals("Zhang", a.realname);
        assertEquals(ID, a.idnum);
        // The screen reports RESULT_OK but stays open while AuthActivity takes over.
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertFalse(c.isFinishing());
    }

    @Test
    public void alreadyCertifiedWithoutDepositGoesToDeposit() throws Exception {
        State.Account a = signedIn(server, "13800000032");
        a.identityChecked = true;
        a.idnum = ID;
        CertifyActivity c = open(a);
        fill(c, "Zhang", ID);
        // The path here is the toolbar menu item rather than the button. Because the account is
        // already certified and has no deposit, the screen starts DepositActivity and finishes.
        shadowOf(c).clickMenuItem(R.id.menu_certify);
        Intent next = nextStarted(10000);
        assertEquals("com.peltevo.dc.activity.DepositActivity", next.getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void idNumberOfAnotherAccountIsRefusedWithItsReason() throws Exception {
        // Another account already holds this number as checked, so the server refuses it. The
        // toast then shows the server's reason text.
        State.Account other = server.state().addAccount("13800000034");
        other.identityChecked = true;
        other.idnum = ID;
        State.Account a = signedIn(server, "13800000035");
        CertifyActivity c = open(a);
        fill(c, "Zhang", ID);
        click(c.findViewById(R.id.btnBind));
        assertTrue(waitUntil(() -> "This ID number is used by another account".equals(latestToast()), 10000));
        assertFalse(a.identityChecked);
    }

    @Test
    public void correctedInputIsSent() throws Exception {
        State.Account a = signedIn(server, "13800000036");
        CertifyActivity c = open(a);
        // Both fields are wrong here, yet the toast names only the name. The name is checked
        // first, and nothing is sent until the corrected second attempt.
        fill(c, "Zhang Wei!", "110105194912310021");
        click(c.findViewById(R.id.btnBind));
        assertEquals(text(R.string.error_invalid_name), latestToast());
        fill(c, "Zhang", ID);
        click(c.findViewById(R.id.btnBind));
        assertTrue(waitUntil(() -> a.identityChecked, 10000));
        assertEquals("Zhang", a.realname);
    }

    @Test
    public void invalidInputIsNotSent() throws Exception {
        State.Account a = signedIn(server, "13800000033");
        CertifyActivity c = open(a);
        // With both fields empty, the empty-name message comes first.
        click(c.findViewById(R.id.btnBind));
        assertEquals(text(R.string.certify_name_empty), latestToast());
        fill(c, "Zhang", "110105194912310021");
        click(c.findViewById(R.id.btnBind));
        assertEquals(text(R.string.error_invalid_card), latestToast());
        fill(c, "Zhang Wei!", ID);
        click(c.findViewById(R.id.btnBind));
        assertEquals(text(R.string.error_invalid_name), latestToast());
        // No screen is started within 300 ms, and the account stays unchecked, so none of the
        // three attempts reached the server.
        assertNull(nextStarted(300));
        assertFalse(a.identityChecked);
    }
}
