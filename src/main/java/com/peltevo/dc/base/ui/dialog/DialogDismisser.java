/*
 * One-shot flag for a dismiss requested at a moment when it could not run; the owner carries it
 * out later through dismissIfPending.
 */
package com.peltevo.dc.base.ui.dialog;

import android.annotation.SuppressLint;
import android.support.v4.app.DialogFragment;

public class DialogDismisser
{
    private volatile boolean pending = false;

    /**
     * Defers the dismiss to the next dismissIfPending call.
     */
    public void setPending()
    {
        pending = true;
    }

    @SuppressLint("UnsafeDismiss")
    public boolean dismissIfPending(DialogFragment dialog)
    {
        // Returns true only when a dismiss was pending, and clears the flag so the next call does
        // nothing.
        if(pending)
        {
            dialog.dismiss();

            pending =false;
            return true;
        }

        return false;
    }
}
