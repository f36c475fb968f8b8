package com.peltevo.dc.activity;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.DialogUtils;

import org.robolectric.shadows.ShadowDialog;


import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the wallet screen tests. */
final class WalletTestSupport {

    private WalletTestSupport() {
    }

    /**
     * Ends a test: the app's static dialogs and ButterKnife's click debounce outlive the test's
     * activities, the pay method is kept in preferences and the pay hook is static.
     */
    static void tearDown(BackendServer server) throws Exception {
        // A reply still on its way would land in the next test's start: let it arrive here.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        DialogUtils.dismissAll();
        shadowOf(Looper.getMainLooper()).idle();
        AppPreferences.setPay("");
        PayTask.payer = null;
        server.stop();
    }

    /** The showing dialog with a text view reading exactly text, or null. */
    static Dialog showingDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && hasText(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (hasText(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The order the account placed last. */
    static State.Order lastOrder(BackendServer server) {
        State.Order last = null;
        synchronized (server.state()) {
            for (State.Order o : server.state().orders.values()) last = o;
        }
        return last;
    }

    /** The out_trade_no of an Alipay order string. */
    static String orderNo(String orderInfo) {
        for (String kv : orderInfo.split("&")) if (kv.startsWith("out_trade_no=")) return kv.substring(13);
        return null;
    }
}
