/*
 * Stand-in for Bugly's crash reporting (com.tencent.bugly:crashreport_upgrade), which needs Bugly's
 * servers: a plain stand-in that reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    public static class UserStrategy {

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String appChannel) {
        }
    }
}
