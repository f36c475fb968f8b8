package com.peltevo.dc.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.dc.base.request.UserLoginRequest;
import com.peltevo.dc.map.LocationService;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.DialogUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the wallet screen tests. */
final class WalletTestSupport {

    private WalletTestSupport() {
    }

    /** Plays the system's part in binding LocationService, which every screen's injection binds. */
    static void bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
    }

    /** A backend account whose login body the app keeps, so the first -903 reply logs it in. */
    static State.Account login(BackendServer server, String phone) throws Exception {
        bindLocationService();
        State.Account account = server.state().addAccount(phone);
        AppState.userId = new UserLoginRequest(account.usercode, "device-1").getPStr();
        return account;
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

    /** Idles the main looper until the condition holds (HTTP replies and pay results come from other threads). */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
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
