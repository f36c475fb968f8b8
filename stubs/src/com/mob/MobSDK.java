/*
 * Stand-in for Mob's SDK core (com.mob.MobSDK), which ShareSDK sharing and sign-in need and which
 * is not served from any reachable registry. init keeps the application context, as the real one
 * does before any ShareSDK call; the ShareSDK stand-ins under cn/sharesdk do the rest.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
