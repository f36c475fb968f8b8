package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.peltevo.dc.map.MapTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the start, Home and push tests: the launcher start and waiting on other threads. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /**
     * The manifest's launcher activity, started with the launcher intent (Robolectric binds no
     * service by itself: the location service's binder is handed over first, as Android would).
     */
    public static Activity launch() throws Exception {
        MapTestSupport.bindLocationService();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (HTTP replies and timers run on other threads). */
    public static boolean waitUntil(long ms, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** The next activity the given one starts, waiting up to ms. */
    public static Intent waitForNext(final Activity activity, long ms) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(ms, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
