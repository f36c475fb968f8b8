package com.peltevo.dc.activity;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.peltevo.dc.R;
import com.peltevo.dc.beans.RecordBean;
import com.peltevo.dc.beans.TrajectoryLoc;
import com.peltevo.dc.dialog.map.TrackPresenter;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import com.peltevo.dc.map.MapTestSupport;

import static com.peltevo.dc.activity.RecordsTestSupport.addRide;
import static com.peltevo.dc.activity.RecordsTestSupport.await;
import static com.peltevo.dc.activity.RecordsTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {

    private BackendServer server;
    private State.Account me;

    @Before
    public void setUp() throws Exception {
        // Cleared before login, so no earlier login body is left in the static field.
        AppState.userId = null;
        server = BackendServer.start();
        MapTestSupport.bindLocationService();
        me = login(server, "13500000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecordDetailActivity open(State.Trade t, double returnLat, double returnLng) {
        // Only the return point varies. Passing 0, 0 gives the screen no return point, so the end
        // marker comes from the track.
        RecordBean r = new RecordBean(t.bikeReqToken, t.rentLng, t.rentLat, "Start St", returnLng, returnLat,
                "2026-01-02 10:15:00", "End St", t.bikeNo, "1.00", "0.30", "12.5", "2026-01-02 10:00:00", 900, "1.20");
        return Robolectric.buildActivity(RecordDetailActivity.class, new Intent().putExtra("carRecord", r)).setup().get();
    }

    private static List<Marker> markers(RecordDetailActivity a) {
        AMap map = ((MapView) a.findViewById(R.id.amapView)).getMap();
        return map.getMapScreenMarkers();
    }

    private static void assertAt(double lat, double lng, Marker m) {
        // Expected positions go through the same conversion as the screen's marker positions and
        // must match within 0.02 degrees.
        DPoint p = ActionDispatcher.INSTANCE.convertToAmap(lat, lng);
        LatLng at = m.getPosition();
        // the 2D map keeps markers in screen pixels, so positions come back only roughly
        assertEquals(p.getLatitude(), at.latitude, 0.02);
        assertEquals(p.getLongitude(), at.longitude, 0.02);
    }

    @Test
    public void recordedTrackIsDrawnFromTheRentPoint() throws Exception {
        State.Trade t = addRide(server, me, 400, "121.50,31.26", "121.55,31.30");
        // No return point known: the track must end at its last recorded point.
        final RecordDetailActivity a = open(t, 0, 0);
        assertEquals("Start St", ((TextView) a.findViewById(R.id.tvStartAddress)).getText().toString());

        await("start and end markers", () -> markers(a).size() == 2);
        // the start marker sits at z-index 0, the end marker above it
        List<Marker> drawn = markers(a);
        // The marker with z-index 0 is the start and the other is the end, whatever order the map
        // lists them in.
        Marker start = drawn.get(0).getZIndex() == 0 ? drawn.get(0) : drawn.get(1);
        Marker end = drawn.get(0).getZIndex() == 0 ? drawn.get(1) : drawn.get(0);
        assertAt(t.rentLat, t.rentLng, start);
        // Track points are written as longitude,latitude, so the last point "121.55,31.30" is
        // latitude 31.30, longitude 121.55.
        assertAt(31.30, 121.55, end);
        // The no-track toast must not appear when a track exists.
        assertNotEquals(a.getString(R.string.detail_polyline_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordedTrackEndsAtTheReturnPoint() throws Exception {
        // With a real return point, the end marker must sit there and not on the last track point,
        // latitude 31.30, longitude 121.55.
        State.Trade t = addRide(server, me, 402, "121.50,31.26", "121.55,31.30");
        final RecordDetailActivity a = open(t, t.returnLat, t.returnLng);
        await("start and end markers", () -> markers(a).size() == 2);
        List<Marker> drawn = markers(a);
        assertAt(t.returnLat, t.returnLng, drawn.get(0).getZIndex() == 0 ? drawn.get(1) : drawn.get(0));
    }

    @Test
    public void rideWithoutTrackFallsBackToThePlannedRoute() throws Exception {
        // No track points are given, so the screen must show the detail_polyline_none toast and
        // still end with two markers.
        State.Trade t = addRide(server, me, 401);
        final RecordDetailActivity a = open(t, t.returnLat, t.returnLng);

        await("planned route", () -> markers(a).size() == 2);
        assertEquals(a.getString(R.string.detail_polyline_none), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingRecordClosesTheScreen() {
        // Without a carRecord extra, the screen must finish itself during setup.
        RecordDetailActivity a = Robolectric.buildActivity(RecordDetailActivity.class).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyTrackLeavesTheMapAsItIs() throws Exception {
        State.Trade t = addRide(server, me, 402, "121.50,31.26", "121.55,31.30");
        final RecordDetailActivity a = open(t, 0, 0);
        await("start and end markers", () -> markers(a).size() == 2);
        ((TrackPresenter) a.getSupportFragmentManager().findFragmentByTag("map")).showTrajectory(new ArrayList<TrajectoryLoc>());
        // Handing the map fragment an empty trajectory must leave the two markers in place.
        assertEquals(2, markers(a).size());
    }
}
