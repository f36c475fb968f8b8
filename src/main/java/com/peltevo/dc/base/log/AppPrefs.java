/*
 * Reads and writes a few app settings in the private SharedPreferences file named by NAME, each
 * value under its own key constant.
 */
package com.peltevo.dc.base.log;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    private static final String NAME = "alabike";
    private static final String PHONE_NUM = "phone";
    private static final String MAP_TYPE = "mapType";
    private static final String ADDRESS = "address";

    public static String getPhone(Context context){
        // Returns an empty string when no phone number has been stored yet.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
                .getString(PHONE_NUM,"");
    }

    public static void setMapType(Context context, int mapType){
        SharedPreferences preferences =  context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(MAP_TYPE,  mapType);
        // apply writes to disk in the background, so the call returns before the value is
        // persisted, while readers in the same process see it at once.
        edit.apply();

    }

    public static void setAddress(Context context, String mAddress) {
        SharedPreferences preferences =  context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(ADDRESS,  mAddress);
        edit.apply();
    }
}
