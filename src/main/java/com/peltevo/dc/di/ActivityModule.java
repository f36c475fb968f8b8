/*
 * Holds one ExActivity given at construction and returns that same instance from provideActivity.
 */
package com.peltevo.dc.di;

import com.peltevo.dc.activity.ExActivity;

public class ActivityModule {

    private final ExActivity activity;

    public ActivityModule(ExActivity activity) {
        this.activity = activity;
    }

    public ExActivity provideActivity() {
        return activity;
    }
}
