/*
 * Sends a click to onSingleClick only when over 1000 ms have passed since the last accepted click,
 * and otherwise to onRapidClick, which leaves the timer unchanged.
 */
package com.peltevo.dc.util;

import android.view.View;

public abstract class DebouncedViewClickListener implements View.OnClickListener {
    private long minInterval = 1000;
    private long lastClickTime;

    protected abstract void onSingleClick(View v);

    protected abstract void onRapidClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > minInterval) {
            onSingleClick(v);
            lastClickTime = currentTime;
        } else {
            onRapidClick(v);
        }
    }
}
