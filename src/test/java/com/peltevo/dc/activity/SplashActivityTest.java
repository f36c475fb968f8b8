/*
 * Checks the launch path through the splash screen against a fresh stub backend. Each test starts
 * the app with HomeTestSupport.launch and then waits up to 10 s for the next started activity. The
 * stored user id chooses the branch. An empty id means no login and a plain delay. A known account
 * means a visible progress layout and a backend session. An unknown id means a refused login.
 * Every branch ends with Home as the next activity and the splash finishing.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.TinkerContext;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.peltevo.dc.activity.HomeTestSupport.launch;
import static com.peltevo.dc.activity.HomeTestSupport.waitForNext;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: manifest launcher → SplashActivity → HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withoutAccountSplashOpensHomeAfterOneSecond() throws Exception {
        // An empty stored id makes the splash skip the login, so the progress layout stays GONE.
        AppPreferences.setUserId("");
        long start = System.currentTimeMillis();
        Activity splash = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof TinkerContext);
        assertNotNull(MyApplication.getInstance());
        assertTrue(splash instanceof SplashActivity);
        assertNotNull(splash.findViewById(R.id.tvSlogan));
        assertEquals(View.GONE, splash.findViewById(R.id.layProgress).getVisibility());
        // Right after launch nothing has been started yet, because the switch to Home is delayed.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        Intent next = waitForNext(splash, 10000);
        assertNotNull(next);
        // The time is measured from before the launch call, so at least 1000 ms must pass before
        // Home is started.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedAccountLogsInThenOpensHome() throws Exception {
        // The account must exist on the backend before the splash reads the stored id; otherwise
        // the login would be refused, as in the third test.
        server.state().addAccount("13800000001");
        AppPreferences.setUserId("13800000001");
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layProgress).getVisibility());

        Intent next = waitForNext(splash, 10000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one session shows the login ran once, and the app's static user now carries the
        // account id.
        assertEquals(1, server.state().sessions.size());
        assertEquals("13800000001", MyApplication.user.getAccountid());
    }

    @Test
    public void refusedLoginStillOpensHome() throws Exception {
        // This id is never added to the backend state, so the login is refused and no session is
        // kept, yet Home still follows.
        AppPreferences.setUserId("13800000009");
        Activity splash = launch();

        Intent next = waitForNext(splash, 10000);
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.state().sessions.isEmpty());
    }
}
