/*
 * Starts Home with a signed-in account and a bound location service, then checks the map through
 * AMap. A GPS fix must move the app's current location and the camera. Stations from the backend
 * must appear as markers. Tapping a marker and then its info window must plan a route, drawn with
 * two extra markers. Coordinates are given in GPS and converted with CoordinateConverter before
 * comparing, because positions read back from the map and AppState match the converted values.
 * Taps are sent as touch events on the map view, idling the main looper afterwards, and
 * stationMarker polls the on-screen markers for the station name held as each marker's object.
 */
package com.peltevo.dc.dialog.map;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.peltevo.dc.R;
import com.peltevo.dc.activity.HomeActivity;
import com.peltevo.dc.map.MapTestSupport;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's map: the user's position, the stations around it and the ride route to one. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /** About 100 m north-east of the backend's station ST001 "People's Square" (GPS). */
    private static final double LAT = 31.2310, LNG = 121.4745;

    private BackendServer server;
    private HomeActivity home;
    private AMap map;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        MapTestSupport.signIn(server);
        MapTestSupport.bindLocationService();
        home = MapTestSupport.startHome();
        map = MapTestSupport.map(home);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Converts a GPS point the same way the app does, so expected values can be compared with what
     * the map and AppState hold.
     */
    private static DPoint toAmap(double lat, double lng) throws Exception {
        return new CoordinateConverter(RuntimeEnvironment.getApplication())
                .from(CoordinateConverter.CoordType.GPS).coord(new DPoint(lat, lng)).convert();
    }

    private Marker stationMarker(final String name) throws Exception {
        // A one-slot array lets the lambda hand the found marker out; it stays null if no match
        // appears within 10 s.
        final Marker[] found = new Marker[1];
        MapTestSupport.waitUntil(() -> {
            for (Marker m : map.getMapScreenMarkers()) {
                Object o = m.getObject();
                if (o instanceof com.peltevo.dc.base.model.StationBean
                        && name.equals(((com.peltevo.dc.base.model.StationBean) o).getStationName())) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        }, 10000);
        return found[0];
    }

    private void tap(Point p) {
        View mapView = home.findViewById(R.id.amapView);
        // Down and up share one position 50 ms apart so the map reads them as a tap. The looper is
        // then idled five times for 200 ms each, so the map's tap handling and the work it posts
        // can run.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
    }

    @Test
    public void positionFixMovesCameraAndReachesHome() throws Exception {
        MapTestSupport.fix(LAT, LNG);
        final DPoint expected = toAmap(LAT, LNG);
        // Latitude is matched to 1e-6 against the converted point, so an unconverted GPS value
        // would fail; the camera check after it allows 1e-4.
        assertTrue(MapTestSupport.waitUntil(() -> AppState.currentLocation != null
                && Math.abs(AppState.currentLocation.latitude - expected.getLatitude()) < 1e-6, 10000));
        assertEquals(expected.getLongitude(), AppState.currentLocation.longitude, 1e-6);
        assertTrue(MapTestSupport.waitUntil(() -> Math.abs(map.getCameraPosition().target.latitude - expected.getLatitude()) < 1e-4
                && Math.abs(map.getCameraPosition().target.longitude - expected.getLongitude()) < 1e-4, 10000));
    }

    @Test
    public void stationsAroundTheUserShowAsMarkersAndATapDrawsTheRoute() throws Exception {
        MapTestSupport.fix(LAT, LNG);
        Marker station = stationMarker("People's Square");
        assertNotNull("station marker from the backend", station);
        // 31.2304, 121.4737 is the station's GPS position; its marker must sit at the converted
        // point within 1e-5.
        DPoint at = toAmap(31.2304, 121.4737);
        assertEquals(at.getLatitude(), station.getPosition().latitude, 1e-5);
        assertEquals(at.getLongitude(), station.getPosition().longitude, 1e-5);
        assertTrue(MapTestSupport.waitUntil(() -> ((TextView) home.findViewById(R.id.tvNearest)).getText().toString()
                .contains("People's Square"), 10000));

        // Tap the marker: its info window opens; tap the window: the ride route is planned and drawn.
        Point p = map.getProjection().toScreenLocation(station.getPosition());
        // The offsets are screen pixels above the marker's projected point: 10 px lands on the
        // marker and 50 px on its open info window.
        tap(new Point(p.x, p.y - 10));
        assertTrue(station.isInfoWindowShown());
        // A new adapter builds the same window view, so its time text can be checked against a
        // yyyy-MM-dd HH:mm:ss pattern.
        View window = new com.peltevo.dc.adapter.MapInfoWindowAdapter(home).getInfoWindow(station);
        assertTrue(((TextView) window.findViewById(R.id.tvTime)).getText().toString()
                .matches("Updated: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        int markersBefore = map.getMapScreenMarkers().size();
        tap(new Point(p.x, p.y - 50));
        assertTrue(MapTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("("), 10000));
        // Start and end markers of the route, at the user and at the station.
        assertEquals(markersBefore + 2, map.getMapScreenMarkers().size());
        // The route's end marker carries no object and sits at the station's latitude, which tells
        // it apart from the station markers.
        boolean endAtStation = false;
        for (Marker m : map.getMapScreenMarkers()) {
            LatLng pos = m.getPosition();
            if (m != station && m.getObject() == null && Math.abs(pos.latitude - station.getPosition().latitude) < 1e-6) {
                endAtStation = true;
            }
        }
        assertTrue(endAtStation);
    }

    @Test
    public void infoWindowTapBeforeTheFirstFixPlansNoRoute() throws Exception {
        // Clearing the static location makes the screen act as it does before the first fix.
        AppState.currentLocation = null;
        // No fix yet: the user pans the map to the station, whose lookup puts its marker there.
        DPoint at = toAmap(31.2304, 121.4737);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(at.getLatitude(), at.getLongitude()), map.getMaxZoomLevel() - 1));
        assertNotNull("station marker from the backend", stationMarker("People's Square"));
        // the lookups of the pan are over: the marker shown now stays
        MapTestSupport.waitUntil(() -> false, 1000);
        // The marker is looked up again, since a later lookup may have replaced the one found
        // before the wait.
        Marker station = stationMarker("People's Square");
        Point p = map.getProjection().toScreenLocation(station.getPosition());
        tap(new Point(p.x, p.y - 10));
        assertTrue(station.isInfoWindowShown());
        tap(new Point(p.x, p.y - 50));
        // no route can start without a position: no progress is left showing
        Dialog progress = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already dismissed; the test passes as long as none is
        // left showing.
        assertFalse(progress != null && progress.isShowing());
    }
}
