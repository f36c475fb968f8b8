/*
 * Tests the location service and its tracker. Fixes pushed through MapTestSupport.fix during a
 * ride add to MapState.recordList and update the figures shown on Home. Ending the ride with
 * configure(0, ...) uploads the recorded track. One test points Backend.PROPERTY at its own
 * HttpServer, which always refuses uploads, to count logins and retries. Another test checks the
 * distance, carbon and calorie figures past 200 km.
 */
package com.peltevo.dc.map;

import android.os.Looper;
import android.os.RemoteCallbackList;
import android.widget.TextView;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.R;
import com.peltevo.dc.activity.HomeActivity;
import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.net.Backend;
import com.peltevo.dc.map.location.LocationTracker;
import com.peltevo.dc.map.state.MapState;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ride tracking: fixes during a ride give the ride figures on Home, and the track goes to the backend. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // inOrder and recordList are static and outlive each test, so they are reset before and
        // after each one.
        MapState.inOrder = false;
        MapState.recordList = null;
    }

    @After
    public void tearDown() {
        MapState.inOrder = false;
        server.stop();
    }

    @Test
    public void rideFixesReachHomeAsFiguresAndTheTrackIsUploadedInGps() throws Exception {
        State.Account account = MapTestSupport.signIn(server);
        // The trade carries the same request token the ride is configured with, so the uploaded
        // track lands in trade.trajectory, where the test reads it.
        final State.Trade trade = new State.Trade();
        trade.tradeId = "T-map-1";
        trade.usercode = account.usercode;
        trade.bikeNo = "100000001";
        trade.bikeReqToken = "REQ-map-1";
        trade.rentTime = System.currentTimeMillis();
        server.state().trades.put(trade.tradeId, trade);

        ILocationService service = ILocationService.Stub.asInterface(MapTestSupport.bindLocationService());
        final HomeActivity home = MapTestSupport.startHome();
        // The ride starts (what ExActivity.syncAccount passes on): riding, account, ride token.
        service.configure(1, account.usercode, trade.bikeReqToken);

        MapTestSupport.fix(31.2304, 121.4737);
        // The tracker asks for a fix every 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // 0.001 degrees of latitude north is about 111 m, which shows as 0.11 km.
        MapTestSupport.fix(31.2314, 121.4737);
        final TextView km = (TextView) home.findViewById(R.id.tvRideKm);
        assertTrue(km.getText().toString(), MapTestSupport.waitUntil(() -> km.getText().toString().contains("0.11"), 10000));
        // Points are kept in GPS, not converted, as the first point's exact values show.
        assertEquals(2, MapState.recordList.size());
        GpsPoint first = MapState.recordList.get(0);
        assertEquals(31.2304, first.getLatitude(), 1e-5);
        assertEquals(121.4737, first.getLongitude(), 1e-5);

        // The ride ends: the track is uploaded at once and the sent points leave the list.
        service.configure(0, account.usercode, "");
        assertTrue(MapTestSupport.waitUntil(() -> trade.trajectory.size() == 2, 10000));
        // Each trajectory entry is the longitude, then the latitude, separated by a comma.
        String[] lngLat = trade.trajectory.get(1).split(",");
        assertEquals(121.4737, Double.parseDouble(lngLat[0]), 1e-5);
        assertEquals(31.2314, Double.parseDouble(lngLat[1]), 1e-5);
        assertTrue(MapTestSupport.waitUntil(() -> MapState.recordList.isEmpty(), 10000));
    }

    @Test
    public void trackerStartedAgainAfterARefreshDeliversFixes() throws Exception {
        MapTestSupport.bindLocationService();
        final List<Double> lats = new ArrayList<>();
        // A local callback list receives the tracker's locations directly, without going through
        // the service.
        RemoteCallbackList<LocationCallback> callbacks = new RemoteCallbackList<>();
        callbacks.register(new LocationCallback.CallbackStub() {
            @Override
            public void onStatusChanged(int newStatus) {
            }

            @Override
            public void onLocation(double latitude, double longitude, float accuracy) {
                lats.add(latitude);
            }

            @Override
            public void onRunUpdate(double km, String carbon, String calorie) {
            }
        });
        // After start, refresh and start again, one fix must give exactly one location, neither
        // none nor two.
        LocationTracker tracker = new LocationTracker(RuntimeEnvironment.getApplication(), callbacks, 0);
        tracker.start();
        tracker.refresh();
        tracker.start();
        shadowOf(Looper.getMainLooper()).idle();
        MapTestSupport.fix(31.2304, 121.4737);
        assertEquals(1, lats.size());
    }

    @Test
    public void uploadLogsInOnceWhenTheServerStillAnswersExpired() throws Exception {
        final AtomicInteger logins = new AtomicInteger(), uploads = new AtomicInteger();
        HttpServer expired = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Each request body is read whole and counted as a login if it names UserLogin, otherwise
        // as an upload.
        expired.createContext("/", ex -> {
            boolean login = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next().contains("\"UserLogin\"");
            (login ? logins : uploads).incrementAndGet();
            // the login is accepted, yet every other call still answers "token expired"
            byte[] reply = (login ? "{\"result\":0}" : "{\"result\":-903}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        expired.start();
        // The service's backend is switched to this server through the system property; the
        // finally block sets it back to the shared stub's url.
        System.setProperty(Backend.PROPERTY, "http://127.0.0.1:" + expired.getAddress().getPort());
        try {
            ILocationService service = ILocationService.Stub.asInterface(MapTestSupport.bindLocationService());
            // The ride is started, given one fix and ended, which triggers the upload.
            service.configure(1, "U-expired", "REQ-expired");
            service.start();
            shadowOf(Looper.getMainLooper()).idle();
            MapTestSupport.fix(31.2304, 121.4737);
            service.configure(0, "U-expired", "");
            // Two uploads and one login means the upload is retried once after logging in again
            // and, still refused, is not tried again.
            assertTrue(MapTestSupport.waitUntil(() -> uploads.get() >= 2, 10000));
            // The extra half second lets any further login or upload arrive before the counts are
            // checked.
            Thread.sleep(500);
            assertEquals(1, logins.get());
            assertEquals(2, uploads.get());
            // the upload failed: its point stays for the next one
            assertEquals(1, MapState.recordList.size());
        } finally {
            System.setProperty(Backend.PROPERTY, server.url());
            expired.stop(0);
        }
    }

    @Test
    public void longRideFiguresGoOnFromTheFirstTierAndKeepFractions() throws Exception {
        State.Account account = MapTestSupport.signIn(server);
        ILocationService service = ILocationService.Stub.asInterface(MapTestSupport.bindLocationService());
        final HomeActivity home = MapTestSupport.startHome();
        service.configure(1, account.usercode, "REQ-map-2");

        // The two fixes are 1.82 degrees of latitude apart, about 202 km, so the distance text
        // must match 20x.xx km.
        MapTestSupport.fix(31.0, 121.4737);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // About 202 km north: just past the first tier's 200,000.
        MapTestSupport.fix(32.82, 121.4737);
        final TextView km = (TextView) home.findViewById(R.id.tvRideKm);
        assertTrue(km.getText().toString(), MapTestSupport.waitUntil(() -> km.getText().toString().matches("Distance 20\\d\\.\\d\\d km"), 10000));
        // 55,000 at the tier's end plus 0.105 a metre beyond it.
        double past = Double.parseDouble(MyApplication.rentalBikeKM) * 1000 - 200000;
        assertEquals(55000 + past * 0.105, MyApplication.rentalCarbon, 2);
        // Two fixes are 20 seconds: 20 * 330 / 1800 = 3.67.
        assertEquals(3.7, MyApplication.rentalCalorie, 1e-9);
    }
}
