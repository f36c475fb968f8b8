/*
 * Binder that assigns SplashActivity's progress LinearLayout from the source view and clears it on
 * unbind. The lookup throws if the view is missing or has another type. A second unbind throws
 * because target is cleared on the first.
 */
package com.peltevo.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peltevo.dc.R;

/**
 * 欢迎
 */
public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    @UiThread
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        this.target = target;

        target.layProgress = Utils.findRequiredViewAsType(source, R.id.layProgress, "field 'layProgress'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        SplashActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layProgress = null;
    }
}
