/*
 * Tests push-message handling end to end. Each test gets a fresh BackendServer, started before it
 * and stopped after it. start saves a user id, launches Splash and builds Home from the intent
 * Splash starts. startSignedIn adds an account first and waits until that account holds a push
 * token, which push then needs to address the message. push hands the JSON bytes to
 * PushManager.deliver, and lastNotification reads what NotificationManager posted.
 */
package com.peltevo.dc.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.model.FeeInfo;
import com.peltevo.dc.activity.HomeActivity;
import com.peltevo.dc.activity.LoginActivity;
import com.peltevo.dc.activity.OpenCompleteActivity;
import com.peltevo.dc.activity.WebActivity;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static com.peltevo.dc.activity.HomeTestSupport.launch;
import static com.peltevo.dc.activity.HomeTestSupport.waitForNext;
import static com.peltevo.dc.activity.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through the Getui stand-in into GeIntentService, from Home and from other screens. */
@RunWith(RobolectricTestRunner.class)
public class GeIntentServiceTest {
    private BackendServer server;
    /**
     * Set only by startSignedIn; push reads its pushToken, so it fails with a null account in a
     * test that only called start.
     */
    private State.Account account;
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() {
        server = BackendServer.start();
    }

    /** The app's start with a saved account or none: Splash logs in, then Home starts the push service. */
    private void start(String userId) throws Exception {
        AppPreferences.setUserId(userId);
        Activity splash = launch();
        // Home is built from the intent Splash actually started, so it is created with whatever
        // extras Splash gave it.
        Intent toHome = waitForNext(splash, 10000);
        home = Robolectric.buildActivity(HomeActivity.class, toHome).setup();
    }

    private void startSignedIn() throws Exception {
        account = server.state().addAccount("13800000002");
        start(account.usercode);
        // The token reaches the backend account only after Home's push service has reported its
        // client id. Without this wait, push could target a null token.
        assertTrue(waitUntil(10000, () -> account.pushToken != null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void push(String json) {
        // A false return from deliver fails the test here rather than letting it time out later in
        // a wait.
        assertTrue(PushManager.getInstance().deliver(account.pushToken, json.getBytes(StandardCharsets.UTF_8)));
    }

    private static Notification lastNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
        // The last entry in the list is the most recently posted notification; the method gives
        // null when nothing has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void clientIdReachesUpdateToken() throws Exception {
        startSignedIn();
        // The token the backend stored must equal the client id the app holds, which shows the id
        // arrived unchanged.
        assertEquals(AppState.authToken, account.pushToken);
        assertTrue(account.pushToken.length() > 0);
    }

    @Test
    public void firstSignInAfterTheStartGetsThisDevicesClientId() throws Exception {
        start("");
        // Waits until the device has a client id and the backend lists it among device tokens,
        // before anyone has signed in.
        assertTrue(waitUntil(10000, () -> AppState.authToken.length() > 0
                && server.state().deviceTokens.containsValue(AppState.authToken)));
        assertTrue(shadowOf(home.get()).clickMenuItem(R.id.menu_login));
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.etName)).setText("13800000009");
        login.findViewById(R.id.btnCode).performClick();
        // The enabled login button is taken as the sign that the code request has come back.
        assertTrue(waitUntil(10000, () -> login.findViewById(R.id.btnLogin).isEnabled()));
        ((EditText) login.findViewById(R.id.etPwd)).setText(server.state().captchaFor("13800000009"));
        login.findViewById(R.id.cbCause).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // Passes only once the new account exists and its push token is this device's client id,
        // which was obtained before the sign-in.
        assertTrue(waitUntil(10000, () -> server.state().account("13800000009") != null
                && AppState.authToken.equals(server.state().account("13800000009").pushToken)));
        // the signed-in screen finished: Android stops it, which ends its code countdown
        screen.pause().stop().destroy();
    }

    @Test
    public void endOfRideMessageUpdatesTheTradeAndOpensTheSummary() throws Exception {
        startSignedIn();
        final State.Trade trade = new State.Trade();
        trade.tradeId = "T100";
        trade.usercode = account.usercode;
        // HTTP replies are served on other threads, so the trade is added under the state's
        // monitor.
        synchronized (server.state()) {
            server.state().trades.put(trade.tradeId, trade);
        }
        // These figures are expected to reach the trade: "1.5" becomes km == 1.5 and 42 becomes
        // calorie 42. The carbon value is not checked.
        MyApplication.rentalBikeKM = "1.5";
        MyApplication.rentalCarbon = 0.3;
        MyApplication.rentalCalorie = 42;

        push("{\"title\":\"Ride ended\",\"type\":\"2\",\"extra\":{\"url\":\"\",\"bikeId\":\"B1\",\"time\":\"12\",\"tradeId\":\"T100\"}}");
        Intent next = waitForNext(home.get(), 10000);
        assertEquals(OpenCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(waitUntil(10000, () -> trade.km == 1.5 && trade.calorie == 42));
        // bType is expected to be 0 once the ride-end message has been handled.
        assertEquals(0, MyApplication.bType);
        // The JSON title becomes the notification's content title.
        assertEquals("Ride ended", shadowOf(lastNotification()).getContentTitle());
    }

    @Test
    public void type3OnAnotherScreenReturnsToHomeWithItsExtras() throws Exception {
        startSignedIn();
        Bundle page = new Bundle();
        page.putString("web_url", "https://app.rideshare.example/service/rentStep.jsp");
        ActionDispatcher.INSTANCE.dispatch(3, page);
        Intent toWeb = shadowOf(home.get()).getNextStartedActivity();
        // Pausing Home leaves WebActivity as the screen in front when the message arrives.
        home.pause();
        Activity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();

        push("{\"title\":\"Station changed\",\"type\":\"3\",\"extra\":{\"url\":\"\",\"bikeId\":\"B2\"}}");
        Intent back = waitForNext(web, 10000);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The returned intent must carry Crop=true, the type "3" and the raw extra JSON, which
        // includes "B2". The Web screen must also be finishing.
        assertTrue(back.getBooleanExtra("Crop", false));
        assertEquals("3", back.getStringExtra("type"));
        assertTrue(back.getStringExtra("extra").contains("B2"));
        assertTrue(web.isFinishing());

        // A fee event is posted before Home receives the returned intent. The distance label is
        // still expected to read 0.00 km afterwards.
        home.get().getEventPublisher().postPlain(new FeeInfo(1200, "0.2", "30"));
        // newIntent followed by resume delivers the intent as Android does to a running activity.
        // The check below expects Home's getIntent to be replaced by it.
        home.newIntent(back).resume();
        assertEquals("3", home.get().getIntent().getStringExtra("type"));
        assertEquals("Distance 0.00 km", ((TextView) home.get().findViewById(R.id.tvRideKm)).getText().toString());
    }

    @Test
    public void messageWithoutExtraIsHandledAndItsNotificationOpensTheApp() throws Exception {
        startSignedIn();
        push("{\"title\":\"Hello\",\"type\":\"1\"}");
        Intent next = waitForNext(home.get(), 10000);
        assertEquals(OpenCompleteActivity.class.getName(), next.getComponent().getClassName());
        // A type "1" message with no extra still opens OpenCompleteActivity, here with int type 4.
        assertEquals(4, next.getIntExtra("type", 0));

        Notification n = lastNotification();
        assertNotNull(n);
        // getSavedIntent recovers the intent inside the notification's PendingIntent, so the tap
        // can be replayed by hand.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(GotoMsgService.class.getName(), tap.getComponent().getClassName());
        // the app's task is running: the tap brings its top screen to the front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(home.get(), HomeActivity.class);
        ActivityManager am = (ActivityManager) home.get().getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager now reports one running task with Home on top, the case in which the
        // service brings a screen forward.
        shadowOf(am).setTasks(Collections.singletonList(task));
        Robolectric.buildService(GotoMsgService.class, tap).create().startCommand(0, 1);
        Intent front = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), front.getComponent().getClassName());
        // REORDER_TO_FRONT brings the existing Home instance forward instead of stacking a new
        // one.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
