/*
 * Click listener that passes a click on to onDebouncedClick only when more than 1000 ms of
 * wall-clock time have gone by since the last click it passed on; the first click always passes
 * because lastClickTime starts at 0.
 */
package com.peltevo.dc.interfaces;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    protected abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();

        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
    }
}
