/*
 * Caches stations in one SQLite table whose primary key is the station MAC. hasStation answers by
 * looking the MAC up. saveStation inserts or replaces the whole row, while updateStation rewrites
 * an existing row. Both writes share toValues, and the synchronized methods serialise access on
 * one shared instance.
 */
package com.peltevo.dc.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltevo.dc.base.model.StationBean;

/**
 * SQLite station table keyed by station MAC; the columns are the fields of StationBean.
 */
public class StationDaoImpl extends SQLiteOpenHelper implements StationDao {

    private static final String TABLE = "station";

    private static StationDaoImpl instance;

    private final Context context;

    private StationDaoImpl(Context context) {
        super(context, "station.db", null, 1);
        this.context = context;
    }

    public static synchronized StationDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt only on the first call or when another application context is passed.
        if (instance == null || instance.context != app) {
            instance = new StationDaoImpl(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (stationMac TEXT PRIMARY KEY, stationCode TEXT, stationName TEXT,"
                + " bikeNum TEXT, emptyNum TEXT, longitude TEXT, latitude TEXT, isOnline TEXT, updateTime TEXT,"
                + " collect INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized boolean hasStation(String mac) {
        // A null MAC counts as absent, without a query.
        if (mac == null) {
            return false;
        }
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"stationMac"}, "stationMac = ?",
                new String[]{mac}, null, null, null);
        try {
            // True when at least one row matched; the finally block closes the cursor on both
            // paths.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized void saveStation(StationBean station) {
        // A station whose MAC is already stored replaces the old row whole, including its collect
        // flag.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(station), SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void updateStation(StationBean station) {
        // Changes only a row already keyed by this MAC; an unknown MAC updates zero rows and adds
        // nothing.
        getWritableDatabase().update(TABLE, toValues(station), "stationMac = ?", new String[]{station.getStationMac()});
    }

    private static ContentValues toValues(StationBean station) {
        ContentValues v = new ContentValues();
        v.put("stationMac", station.getStationMac());
        v.put("stationCode", station.getStationCode());
        v.put("stationName", station.getStationName());
        v.put("bikeNum", station.getBikeNum());
        v.put("emptyNum", station.getEmptyNum());
        v.put("longitude", station.getLongitude());
        v.put("latitude", station.getLatitude());
        // Online is stored as the text "1" or "0", while collect below is stored as the integer 1
        // or 0.
        v.put("isOnline", station.isOnline() ? "1" : "0");
        v.put("updateTime", station.getUpdateTime());
        v.put("collect", station.isCollect() ? 1 : 0);
        return v;
    }
}
