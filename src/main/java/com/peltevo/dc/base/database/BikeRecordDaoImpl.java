/*
 * Keeps ride records in one SQLite table, with one TEXT column per COLUMNS entry plus an
 * autoincrement seq that fixes insertion order. One instance per application context is shared,
 * and its synchronized methods serialise all reads and writes. saveRecord writes columns by their
 * position in COLUMNS, and getRecordsByAccount reads them back the same way. So COLUMNS, the
 * values array and the constructor call must stay in the same order.
 */
package com.peltevo.dc.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltevo.dc.base.model.BikeRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite table of ride records keyed by record id; the columns are the fields of BikeRecordBean.
 */
public class BikeRecordDaoImpl extends SQLiteOpenHelper implements BikeRecordDao {

    private static final String TABLE = "bike_record";
    /**
     * Order matters: these positions are the cursor indexes read back, with 0 for recordId, 1 for
     * accountId, then phone through tag at 2 to 16.
     */
    private static final String[] COLUMNS = {"recordId", "accountId", "phone", "stationName", "bikeTradeNo",
            "timestamp", "transType", "mackey", "idx", "cap", "vol", "lat", "lon", "distance", "carbon",
            "calorie", "tag"};

    private static BikeRecordDaoImpl instance;

    private final Context context;

    private BikeRecordDaoImpl(Context context) {
        super(context, "bike_record.db", null, 1);
        this.context = context;
    }

    public static synchronized BikeRecordDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is made only on the first call or when a different application context is
        // passed.
        if (instance == null || instance.context != app) {
            instance = new BikeRecordDaoImpl(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (seq INTEGER PRIMARY KEY AUTOINCREMENT");
        // Only recordId is UNIQUE, which is what lets saveRecord replace a record with the same
        // id.
        for (String c : COLUMNS) sql.append(", ").append(c).append(c.equals("recordId") ? " TEXT UNIQUE" : " TEXT");
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void saveRecord(BikeRecordBean r) {
        String[] values = {r.getRecordId(), r.getAccountId(), r.getPhone(), r.getStationName(), r.getBikeTradeNo(),
                r.getTimestamp(), r.getTransType(), r.getMackey(), r.getIndex(), r.getCap(), r.getVol(), r.getLat(),
                r.getLon(), r.getDistance(), r.getCarbon(), r.getCalorie(), r.getTag()};
        ContentValues v = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) v.put(COLUMNS[i], values[i]);
        // On a duplicate recordId, SQLite deletes the old row and inserts this one with a new seq,
        // so a resaved record moves to the end of the oldest-first list.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void deleteRecord(String recordId) {
        getWritableDatabase().delete(TABLE, "recordId = ?", new String[]{recordId});
    }

    @Override
    public synchronized void updateRecordTag(BikeRecordBean record) {
        ContentValues v = new ContentValues();
        v.put("tag", record.getTag());
        // Only the tag changes; an id that is not stored matches no row, and nothing is inserted.
        getWritableDatabase().update(TABLE, v, "recordId = ?", new String[]{record.getRecordId()});
    }

    @Override
    public synchronized List<BikeRecordBean> getRecordsByAccount(String accountId) {
        List<BikeRecordBean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "accountId = ?", new String[]{accountId},
                null, null, "seq");
        try {
            while (c.moveToNext()) {
                // The fields after the two ids go to the constructor in column order; the ids are
                // set afterwards.
                BikeRecordBean r = new BikeRecordBean(c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                        c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10),
                        c.getString(11), c.getString(12), c.getString(13), c.getString(14), c.getString(15),
                        c.getString(16));
                r.setRecordId(c.getString(0));
                r.setAccountId(c.getString(1));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
