/*
 * Tests DepositActivity paying a deposit order against BackendServer. setUp starts the server,
 * binds the location service and signs an account in; tearDown goes through WalletTestSupport.
 * openPage16 reaches the screen the way the app does: ActionDispatcher routes page 16 with only a
 * "type" extra while a WithdrawActivity is running, and the started intent is replayed into a new
 * DepositActivity. PayTask.payer decides the outcome. One test marks the order paid on the server;
 * the other sets no payer of its own, so the payment fails and the order is cancelled.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.ActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.WalletTestSupport.lastOrder;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static com.peltevo.dc.activity.WalletTestSupport.showingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit (page 16): where users without a deposit are sent; it pays a deposit order. */
@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {
    private BackendServer server;
    private State.Account account;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        account = login(server, "13800000040");
    }

    @After
    public void tearDown() throws Exception {
        WalletTestSupport.tearDown(server);
    }

    /** Page 16 as CertifyActivity sends it (only "type"), opened through the page router. */
    private DepositActivity openPage16() {
        // A running activity is needed for the router to start from; the intent the router starts
        // is then read from this activity's shadow.
        Activity from = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        ActionDispatcher.INSTANCE.dispatch(16, bundle);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DepositActivity.class, intent).setup().get();
    }

    @Test
    public void paidDepositOrderBecomesTheDeposit() throws Exception {
        // The payer receives the order info string; WalletTestSupport.orderNo takes the order
        // number out of it, and the server marks that order paid.
        PayTask.payer = info -> server.state().markPaid(WalletTestSupport.orderNo(info));
        final DepositActivity activity = openPage16();
        final TextView amount = (TextView) activity.findViewById(R.id.tvDeposit);
        // The deposit amount is loaded asynchronously; 9900 cents is shown as "99.00".
        await("deposit amount", () -> "99.00".equals(amount.getText().toString()));

        activity.findViewById(R.id.btnDeposit).performClick();
        final String done = activity.getString(R.string.pay_complete);
        await("pay complete dialog", () -> showingDialog(done) != null);
        // A paid deposit order is credited to the deposit, not to the balance.
        assertEquals(9900, account.depositCents);
        assertEquals(0, account.balanceCents);
        // button1 is the dialog's positive button. Idling the main looper after the click lets its
        // handler run and finish the activity.
        showingDialog(done).findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpaidDepositOrderIsCancelled() throws Exception {
        final DepositActivity activity = openPage16();
        final TextView amount = (TextView) activity.findViewById(R.id.tvDeposit);
        await("deposit amount", () -> "99.00".equals(amount.getText().toString()));
        activity.findViewById(R.id.btnDeposit).performClick();
        final String fail = activity.getString(R.string.pay_fail);
        await("pay fail dialog", () -> showingDialog(fail) != null);
        // The cancellation request runs after the failure dialog, so it is awaited. The last order
        // must be a deposit order.
        await("CancelPay", () -> lastOrder(server).cancelled);
        assertTrue(lastOrder(server).deposit);
        assertEquals(0, account.depositCents);
    }
}
