/*
 * Activity base that tracks whether it is resumed and implements Resumable by reporting that flag
 * from isActive. onPause clears the flag, while onCreate and onResumeFragments set it. Subclasses
 * commit through commitSafely or commitSafelyAllowingStateLoss, which pass the transaction and
 * this activity to a shared TransactionQueue that is flushed on each onResumeFragments.
 */
package com.peltevo.dc.base.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.peltevo.dc.base.ui.pending.TransactionQueue;
import com.peltevo.dc.base.ui.pending.Resumable;

public class SafelyAppCompatActivity extends AppCompatActivity
        implements Resumable {

    /**
     * volatile so that a write made in a lifecycle callback is visible to isActive reads on any
     * thread.
     */
    private volatile boolean resumed = false;
    private final TransactionQueue transactionQueue = new TransactionQueue();

    protected boolean commitSafely(@NonNull FragmentTransaction fragmentTransaction)
    {
        return transactionQueue.commitIfResumed(this, fragmentTransaction);
    }

    protected boolean commitSafelyAllowingStateLoss(@NonNull FragmentTransaction fragmentTransaction)
    {
        return transactionQueue.commitIfResumedAllowingStateLoss(this, fragmentTransaction);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resumed = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        // The flag is set before flushing, so any isActive check made during the flush sees true.
        resumed = true;
        transactionQueue.flushPending();
    }

    @Override
    public boolean isActive()
    {
        return resumed;
    }
}
