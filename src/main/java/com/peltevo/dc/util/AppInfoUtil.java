/*
 * Looks up one application meta-data entry per call through PackageManager and returns it as a
 * String, or "" when it is absent.
 */
package com.peltevo.dc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values the build puts in the manifest's application meta-data: the WeChat app id (WX_APPID) and
 * the distribution channel (CHANNEL).
 */
public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    public static String getWxAppId(Context context) {
        return getMetaData(context, "WX_APPID");
    }

    public static String getChannel(Context context) {
        return getMetaData(context, "CHANNEL");
    }

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(name) != null) {
                // String.valueOf keeps entries that are not strings usable: an integer entry 100
                // comes back as "100".
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached for a missing package, bundle or key alike, so "" can't be told apart from an
        // entry that is empty.
        return "";
    }
}
