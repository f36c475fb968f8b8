/*
 * Stores user models in one SQLite table keyed by account id, with one shared instance per
 * application context and synchronized access. toValues maps a model to all twelve columns.
 * saveUser uses it to insert or replace, and updateUser uses it to rewrite a matching row only.
 * getUser reads a row back by column name into a new model.
 */
package com.peltevo.dc.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltevo.dc.base.model.UserModel;

/**
 * SQLite user table keyed by account id; the columns are the fields of UserModel.
 */
public class UserDaoImpl extends SQLiteOpenHelper implements UserDao {

    private static final String TABLE = "user";

    private static UserDaoImpl instance;

    private final Context context;

    private UserDaoImpl(Context context) {
        super(context, "user.db", null, 1);
        this.context = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built only on the first call or when a different application context is
        // passed.
        if (instance == null || instance.context != app) {
            instance = new UserDaoImpl(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bType and oType are the only INTEGER columns; the rest, besides the key, are TEXT.
        db.execSQL("CREATE TABLE " + TABLE + " (accountId TEXT PRIMARY KEY, name TEXT, bType INTEGER,"
                + " oType INTEGER, bikeCode TEXT, lockCode TEXT, lastTradeTime TEXT, beginTime TEXT,"
                + " rentalCarbon TEXT, rentalCalorie TEXT, rentalBikeKM TEXT, version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized UserModel getUser(String accountId) {
        // A null id returns null without a query, the same as an id with no row.
        if (accountId == null) {
            return null;
        }
        // A null column list selects every column, and the reads below look each one up by name,
        // so the table's column order does not matter here.
        Cursor c = getReadableDatabase().query(TABLE, null, "accountId = ?", new String[]{accountId},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The account id comes from the argument, which equals the stored key since the query
            // matched on it.
            UserModel user = new UserModel(accountId, c.getString(c.getColumnIndexOrThrow("name")));
            user.bType = c.getInt(c.getColumnIndexOrThrow("bType"));
            user.oType = c.getInt(c.getColumnIndexOrThrow("oType"));
            user.bikeCode = c.getString(c.getColumnIndexOrThrow("bikeCode"));
            user.lockCode = c.getString(c.getColumnIndexOrThrow("lockCode"));
            user.lastTradeTime = c.getString(c.getColumnIndexOrThrow("lastTradeTime"));
            user.beginTime = c.getString(c.getColumnIndexOrThrow("beginTime"));
            user.rentalCarbon = c.getString(c.getColumnIndexOrThrow("rentalCarbon"));
            user.rentalCalorie = c.getString(c.getColumnIndexOrThrow("rentalCalorie"));
            user.rentalBikeKM = c.getString(c.getColumnIndexOrThrow("rentalBikeKM"));
            user.version = c.getString(c.getColumnIndexOrThrow("version"));
            return user;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized void saveUser(UserModel user) {
        // A row with the same account id is deleted and this one inserted, so every column takes
        // the model's value.
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(user), SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void updateUser(UserModel user) {
        // Only an existing row changes; with no row for this account id, nothing is written.
        getWritableDatabase().update(TABLE, toValues(user), "accountId = ?", new String[]{user.accountId});
    }

    private static ContentValues toValues(UserModel user) {
        ContentValues v = new ContentValues();
        v.put("accountId", user.accountId);
        v.put("name", user.name);
        v.put("bType", user.bType);
        v.put("oType", user.oType);
        v.put("bikeCode", user.bikeCode);
        v.put("lockCode", user.lockCode);
        v.put("lastTradeTime", user.lastTradeTime);
        v.put("beginTime", user.beginTime);
        v.put("rentalCarbon", user.rentalCarbon);
        v.put("rentalCalorie", user.rentalCalorie);
        v.put("rentalBikeKM", user.rentalBikeKM);
        v.put("version", user.version);
        return v;
    }
}
