/*
 * Drives the refund screen under Robolectric against the stub backend. setUp starts the server,
 * binds the location service, logs an account in and gives it a 9900-cent deposit. fillAndConfirm
 * types the two fields and presses confirm. One test accepts the confirmation dialog and checks
 * the toast and the moved amounts; the other leaves the name empty and expects no dialog. tearDown
 * goes through WalletTestSupport, which dismisses static dialogs, clears the pay preference and
 * pay hook, then stops the server.
 */
package com.peltevo.dc.activity;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowToast;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static com.peltevo.dc.activity.WalletTestSupport.showingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Deposit refund: Alipay account and name → confirm → RefundTransfer (602) → result text. */
@RunWith(RobolectricTestRunner.class)
public class RefundApplicationActivityTest {
    private BackendServer server;
    private State.Account account;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        account = login(server, "13800000020");
        // The account object is shared with the backend's state, so the deposit is written under
        // the same lock that state is guarded by.
        synchronized (server.state()) {
            account.depositCents = 9900;
        }
    }

    @After
    public void tearDown() throws Exception {
        WalletTestSupport.tearDown(server);
    }

    private RefundApplicationActivity fillAndConfirm(String alipay, String name) {
        RefundApplicationActivity activity = Robolectric.buildActivity(RefundApplicationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_alp)).setText(alipay);
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    @Test
    public void confirmedRefundShowsAmountAndCloses() throws Exception {
        final RefundApplicationActivity activity = fillAndConfirm("alice@example.com", "Alice");
        // The dialog is found by its full text, the refund_dialog string formatted with the same
        // account and name, so a change to either argument or to the string makes this lookup
        // return null.
        Dialog confirm = showingDialog(activity.getString(R.string.refund_dialog, "alice@example.com", "Alice"));
        confirm.findViewById(android.R.id.button1).performClick();
        // The screen finishing is taken as the sign that the refund reply has arrived, so the
        // toast and account checks that follow see its effects.
        await("refund reply", activity::isFinishing);
        // 9900 cents divided by 100 gives 99.0, the figure the toast must contain; the whole
        // deposit then moves to refundCents.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("99.0"));
        assertEquals(0, account.depositCents);
        assertEquals(9900, account.refundCents);
    }

    @Test
    public void emptyNameSendsNothing() throws Exception {
        RefundApplicationActivity activity = fillAndConfirm("alice@example.com", "");
        // With an empty name no confirmation dialog is shown, so nothing is sent and the deposit
        // stays at 9900.
        assertNull(showingDialog(activity.getString(R.string.refund_dialog, "alice@example.com", "")));
        assertFalse(activity.isFinishing());
        assertEquals(9900, account.depositCents);
    }
}
