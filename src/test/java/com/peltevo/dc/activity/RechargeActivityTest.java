package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.dc.R;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.WalletTestSupport.lastOrder;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static com.peltevo.dc.activity.WalletTestSupport.showingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge (page 10): Alipay and WeChat Pay through the pay stand-ins against the backend. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    private BackendServer server;
    private State.Account account;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        account = login(server, "13800000010");
    }

    @After
    public void tearDown() throws Exception {
        WalletTestSupport.tearDown(server);
    }

    private RechargeActivity openAndPay() throws Exception {
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The amount field starts at 100, which the backend records as 10000 cents.
        assertEquals("100", ((EditText) activity.findViewById(R.id.etMoney)).getText().toString());
        ((AppCompatCheckBox) activity.findViewById(R.id.cbCause)).setChecked(true);
        // The recharge button is tapped only after the agreement box has been ticked.
        activity.findViewById(R.id.btnRecharge).performClick();
        return activity;
    }

    @Test
    public void alipayNotPaidCancelsOrderAndShowsFailure() throws Exception {
        final RechargeActivity activity = openAndPay();
        final String fail = activity.getString(R.string.pay_fail);
        // This test sets no payer hook, unlike the next one. The pay step reports not paid, so the
        // failure dialog shows and the order is cancelled.
        await("pay fail dialog", () -> showingDialog(fail) != null);
        await("CancelPay", () -> lastOrder(server) != null && lastOrder(server).cancelled);
        State.Order order = lastOrder(server);
        assertFalse(order.paid);
        assertEquals(10000, order.cents);
        assertEquals(0, account.balanceCents);
        // A failed payment must leave the balance at 0 and the button enabled for another try.
        assertTrue(activity.findViewById(R.id.btnRecharge).isEnabled());
    }

    @Test
    public void alipayPaidByTestCreditsBalance() throws Exception {
        // The payer hook marks the order paid on the backend, using the order number that
        // WalletTestSupport.orderNo reads from the pay info string.
        PayTask.payer = info -> server.state().markPaid(WalletTestSupport.orderNo(info));
        final RechargeActivity activity = openAndPay();
        final String done = activity.getString(R.string.pay_complete);
        await("pay complete dialog", () -> showingDialog(done) != null);
        assertEquals(10000, server.state().account(account.usercode).balanceCents);
        assertFalse(lastOrder(server).cancelled);

        // button1 is the dialog's positive button. Confirming must finish the screen with
        // RESULT_OK for its caller once the looper runs.
        showingDialog(done).findViewById(android.R.id.button1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusedOrderLeavesButtonUsable() throws Exception {
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etMoney)).setText("0");
        ((AppCompatCheckBox) activity.findViewById(R.id.cbCause)).setChecked(true);
        final android.view.View button = activity.findViewById(R.id.btnRecharge);
        // An amount of 0 never becomes an order. The button is disabled while the request runs and
        // enabled again once the refusal arrives.
        button.performClick();
        assertFalse(button.isEnabled());
        await("order refused", button::isEnabled);
        assertEquals(null, lastOrder(server));
    }

    @Test
    public void cardPayTypeLeavesNoProgressShowing() throws Exception {
        // Sets a pay type that the screen has no pay step for. The tap must leave no progress
        // dialog showing and create no order.
        com.peltevo.dc.util.AppPreferences.setPay("visa");
        openAndPay();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
        assertEquals(null, lastOrder(server));
    }

    @Test
    public void wechatNotPaidAnswersThroughEntryActivity() throws Exception {
        final RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Page 25: the chooser returns the tapped method.
        activity.findViewById(R.id.layPay).performClick();
        // The chooser is started for result, and is built from that same intent so that row 1 can
        // be tapped.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayChooseActivity.class.getName(), choose.getComponent().getClassName());
        PayChooseActivity chooser = Robolectric.buildActivity(PayChooseActivity.class, choose).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.lvPay);
        shadowOf(list).performItemClick(1);
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result by hand, as the framework would on return. The pay label
        // must then switch to the recharge_wxpay string.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(activity.getString(R.string.recharge_wxpay), ((TextView) activity.findViewById(R.id.tvPay)).getText().toString());

        ((AppCompatCheckBox) activity.findViewById(R.id.cbCause)).setChecked(true);
        activity.findViewById(R.id.btnRecharge).performClick();
        // The pay answer activity is looked for among the application's started activities,
        // skipping any other start recorded there.
        final android.app.Application app = RuntimeEnvironment.getApplication();
        final Intent[] wx = new Intent[1];
        await("WeChat answer", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && WXPayEntryActivity.class.getName().equals(next.getComponent().getClassName())) wx[0] = next;
            return wx[0] != null;
        });
        assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
        // Building WXPayEntryActivity from that intent lets it pass the not-paid answer back to
        // the recharge screen.
        Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup();

        final String fail = activity.getString(R.string.pay_fail);
        await("pay fail dialog", () -> showingDialog(fail) != null);
        await("CancelPay", () -> lastOrder(server).cancelled);
        // The cancelled order must carry the wx channel, not the default one.
        assertEquals("wx", lastOrder(server).channel);
    }
}
