/*
 * Callback that receives the Dialog on confirm, so the handler can act on that dialog.
 */
package com.peltevo.dc.callback;

import android.app.Dialog;

public interface DialogConfirmListener {

    public void onConfirm(Dialog dialog);
}
