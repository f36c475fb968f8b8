package com.peltevo.dc.util;

import android.app.Activity;

/**
 * Reads a screen's state for ExActivity.lastState: 0 while it runs, 1 once it is finishing.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static int getState(Activity activity) {
        return activity != null && activity.isFinishing() ? 1 : 0;
    }

    public static int get(Activity activity) {
        return getState(activity);
    }
}
