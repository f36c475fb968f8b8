package com.peltevo.dc.map;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.base.request.UserLoginRequest;
import com.peltevo.dc.beans.User;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.AppPreferences;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Home with its map, the bound location service and simulated position fixes. */
public final class MapTestSupport {
    private MapTestSupport() {
    }

    /**
     * Lets Android's location service answer and plays the system's part in binding: Robolectric
     * creates no bound service itself, so the app's bindService gets the real LocationService's binder.
     */
    public static IBinder bindLocationService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        IBinder binder = service.onBind(null);
        // For LocationService's intent alone: other services (BleService) keep their own binders.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocationService.class),
                new ComponentName(app, LocationService.class), binder);
        return binder;
    }

    /** Signed in to an account on the backend, as Splash's auto-login leaves the app. */
    public static State.Account signIn(BackendServer server) throws Exception {
        State.Account a = server.state().addAccount("13800000000");
        AppState.userId = new UserLoginRequest(a.usercode, "test-device").getPStr();
        AppPreferences.setUserId(a.usercode);
        MyApplication.user = new User();
        MyApplication.user.setAccountid(a.usercode);
        return a;
    }

    public static HomeActivity startHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The map's init task ends on the main looper; Home then starts the location fixes.
        waitUntil(() -> !shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10000);
        return home;
    }

    public static AMap map(HomeActivity home) {
        return ((MapView) home.findViewById(R.id.amapView)).getMap();
    }

    /** A GPS fix from Android's location service. */
    public static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Idles the main looper until cond holds (HTTP replies and the map's tasks come from other threads). */
    public static boolean waitUntil(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (cond.call()) return true;
            Thread.sleep(20);
        }
        return cond.call();
    }
}
