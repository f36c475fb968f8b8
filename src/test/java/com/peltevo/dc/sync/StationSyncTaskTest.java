/*
 * Checks that Home copies the backend's stations into the local station table. It also checks that
 * a later sync changes the existing row, which is located by its MAC. A fresh BackendServer is
 * started before the test and stopped after it. MapTestSupport binds LocationService before each
 * Home start and polls the main looper until each condition holds.
 */
package com.peltevo.dc.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltevo.dc.base.database.StationDao;
import com.peltevo.dc.base.database.StationDaoImpl;
import com.peltevo.dc.map.MapTestSupport;
import com.peltevo.dc.stub.backend.BackendServer;
import com.peltevo.dc.stub.backend.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Home syncs the backend's stations into the local station table. */
@RunWith(RobolectricTestRunner.class)
public class StationSyncTaskTest {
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
    public void homeFillsStationDaoFromTheBackendAndASecondSyncUpdatesInPlace() throws Exception {
        MapTestSupport.bindLocationService();
        MapTestSupport.startHome();
        final StationDao dao = StationDaoImpl.getInstance(RuntimeEnvironment.getApplication());
        // Passes once every backend station's MAC is known to the DAO. An empty station map passes
        // on the first poll.
        assertTrue(MapTestSupport.waitUntil(() -> {
            for (State.Station s : server.state().stations.values()) {
                if (!dao.hasStation(s.mac)) return false;
            }
            return true;
        }, 10000));

        // A renamed station is updated in its row, found by MAC.
        server.state().stations.get("ST001").name = "People's Square North";
        // A second Home start runs a second sync against the renamed station.
        MapTestSupport.startHome();
        assertTrue(MapTestSupport.waitUntil(() -> {
            // The row is read directly rather than through the DAO. The query relies on ST001
            // having MAC A0:B1:C2:00:00:01.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                    .getDatabasePath("station.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor c = db.rawQuery("SELECT stationName FROM station WHERE stationMac = ?",
                    new String[]{"A0:B1:C2:00:00:01"})) {
                return c.moveToFirst() && "People's Square North".equals(c.getString(0));
            } finally {
                // Each poll opens its own handle, so each one is closed before the next poll.
                db.close();
            }
        }, 10000));
    }
}
