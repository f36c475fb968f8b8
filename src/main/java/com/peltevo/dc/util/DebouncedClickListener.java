/*
 * Dialog button listener that calls onClickAccepted only when more than 1000 ms have passed since
 * the last accepted click, and onClickIgnored otherwise; the first click is accepted because
 * lastClickTime starts at 0.
 */
package com.peltevo.dc.util;

import android.content.DialogInterface;

public abstract class DebouncedClickListener implements DialogInterface.OnClickListener {
    private long lastClickTime;
    private long clickIntervalMillis = 1000L;

    protected abstract void onClickAccepted(DialogInterface dialog, int which);

    protected abstract void onClickIgnored(DialogInterface dialog, int which);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > clickIntervalMillis) {
            onClickAccepted(dialog, which);
            // Ignored clicks leave the timestamp alone, so repeated tapping cannot extend the
            // wait.
            lastClickTime = now;
        } else {
            onClickIgnored(dialog, which);
        }

    }
}
