/*
 * Finishes the given activity when a dialog is cancelled, when a dialog button is clicked, or when
 * it runs as a task, with each of these paths going through run().
 */
package com.fenletro.app.zxing.finish;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, Runnable {

    private final Activity activity;

    public FinishListener(Activity activityToFinish){
        this.activity = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run(){
        this.activity.finish();
    }
}
