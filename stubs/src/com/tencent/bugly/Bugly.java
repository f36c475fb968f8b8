/*
 * Stand-in for Bugly's entry point (com.tencent.bugly:crashreport_upgrade). The real one reports
 * crashes to and fetches upgrades from Bugly's servers, which can't be had here, so the AAR is left
 * out of the build. init keeps the application context for the upgrade check (Beta) and reports
 * nothing.
 */
package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class Bugly {
    /** The application context given to init; Beta's upgrade check downloads into its cache. */
    public static Context applicationContext;

    public static synchronized void init(Context context, String appId, boolean isDebug, CrashReport.UserStrategy strategy) {
        applicationContext = context.getApplicationContext();
    }
}
