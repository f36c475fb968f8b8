/*
 * Tests HomeActivity reached as at app start. openHome registers the account on the server when
 * one is given and stores its user id, or an empty string for none. It then launches the splash
 * through HomeTestSupport, waits for the intent the splash starts and builds HomeActivity from
 * that intent. setUp seeds one station, S1, before each test. The tests check four things: the
 * station sync into StationDaoImpl, the nearest-station label following the map centre, ride
 * figures posted as FeeInfo, and the toolbar menu's routing when signed in and when signed out.
 */
package com.peltevo.dc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.database.StationDaoImpl;
import com.peltevo.dc.map.MapTestSupport;
import com.peltevo.dc.model.FeeInfo;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.peltevo.dc.activity.HomeTestSupport.launch;
import static com.peltevo.dc.activity.HomeTestSupport.waitForNext;
import static com.peltevo.dc.activity.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home from the app's start: station sync, stations near the map centre, ride figures, its menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // The station is looked up locally by this hardware address once the sync has stored it.
        server.state().addStation("S1", "Central Station", "AA:BB:CC:00:00:01", 40.2210, 116.2320);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity openHome(String account) throws Exception {
        if (account != null) server.state().addAccount(account);
        AppPreferences.setUserId(account == null ? "" : account);
        Activity splash = launch();
        Intent toHome = waitForNext(splash, 10000);
        return Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
    }

    private static boolean loginItemVisible(HomeActivity home) {
        // Idling the main looper lets any menu invalidation finish before the item's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(R.id.menu_login).isVisible();
    }

    @Test
    public void homeSyncsStationsAndShowsTheNearestOneAroundTheMapCentre() throws Exception {
        final HomeActivity home = openHome("13800000003");
        assertTrue(waitUntil(10000, () -> StationDaoImpl.getInstance(home).hasStation("AA:BB:CC:00:00:01")));

        // the map's first centre lies beside the station: its own lookup names it
        final TextView nearest = (TextView) home.findViewById(R.id.tvNearest);
        assertTrue(waitUntil(10000, () -> nearest.getVisibility() == View.VISIBLE));
        assertTrue(nearest.getText().toString().contains("Central Station"));

        // the map panned to an area with no station: the label goes with the markers (a lookup
        // from the first centre may still answer after the pan's, so the map pans on until then)
        final double[] lng = {100.0};
        assertTrue(waitUntil(10000, () -> {
            if (nearest.getVisibility() == View.GONE) return true;
            // Each poll moves the centre 0.01 further east at latitude 36.0, starting at 100.01,
            // far from the station at 40.221, 116.232.
            MapTestSupport.map(home).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(36.0, lng[0] += 0.01)));
            return false;
        }));
    }

    @Test
    public void rideFiguresFromTheLocationServiceShowOnHome() throws Exception {
        HomeActivity home = openHome("13800000004");
        // A FeeInfo of 2350 is shown as "Distance 2.35 km" (2350 / 1000). The same "2.35" is
        // stored in MyApplication.rentalBikeKM, and the third value appears in the calorie text.
        home.getEventPublisher().postPlain(new FeeInfo(2350, "0.5", "88.0"));
        assertEquals("Distance 2.35 km", ((TextView) home.findViewById(R.id.tvRideKm)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.tvRideCalorie)).getText().toString().contains("88.0"));
        assertEquals("2.35", MyApplication.rentalBikeKM);
    }

    @Test
    public void menuOpensEveryScreenAndSignInWithoutAccount() throws Exception {
        HomeActivity home = openHome("13800000005");
        ShadowActivity shadow = shadowOf(home);
        // items and screens pair up by index: items[i] must start the activity named screens[i],
        // for example menu_scan and QRPreviewActivity.
        int[] items = {R.id.menu_scan, R.id.menu_records, R.id.menu_bills, R.id.menu_recharge, R.id.menu_refund,
                R.id.menu_profile, R.id.menu_home_certify, R.id.menu_id_photos, R.id.menu_invite, R.id.menu_help,
                R.id.menu_about};
        String[] screens = {"QRPreviewActivity", "CarRecordActivity", "BillActivity", "RechargeActivity",
                "RefundApplicationActivity", "InfoActivity", "CertifyActivity", "AuthActivity", "InviteActivity",
                "ServiceActivity", "AboutActivity"};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(shadow.clickMenuItem(items[i]));
            assertEquals("com.peltevo.dc.activity." + screens[i], shadow.getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(!loginItemVisible(home));

        // Clearing the stored user id and invalidating the menu brings the login item back. After
        // that, a protected menu item and the scan button both send the user to LoginActivity
        // instead.
        AppPreferences.setUserId("");
        home.invalidateOptionsMenu();
        assertTrue(loginItemVisible(home));
        shadow.clickMenuItem(R.id.menu_records);
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnScan).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
