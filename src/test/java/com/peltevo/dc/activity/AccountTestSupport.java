package com.peltevo.dc.activity;

import android.content.Intent;
import android.os.Looper;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.base.request.UserLoginRequest;
import com.peltevo.dc.beans.User;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the sign-in and account screen tests. */
final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Starts the backend stand-in and plays the system's part in binding LocationService. */
    static BackendServer startBackend() {
        com.peltevo.dc.map.MapTestSupport.bindLocationService();
        return BackendServer.start();
    }

    /** An account on the backend that the app is signed in to (as after Splash's auto-login). */
    static State.Account signedIn(BackendServer server, String phone) throws Exception {
        State.Account a = server.state().addAccount(phone);
        AppState.userId = new UserLoginRequest(a.usercode, "test-device").getPStr();
        AppPreferences.setUserId(a.usercode);
        MyApplication.user = new User();
        MyApplication.user.setAccountid(a.usercode);
        MyApplication.user.setName(phone);
        return a;
    }

    /** Idles the main looper until cond holds (HTTP replies come from other threads). */
    static boolean waitUntil(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Advancing the main looper's clock also runs layout passes and delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (cond.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the app starts within ms, or null. */
    static Intent nextStarted(long ms) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms);
        return next[0];
    }

    /** Clicks the view and idles, so ButterKnife's debouncing lets the next click through. */
    static void click(android.view.View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
