package com.peltevo.dc.base.ui.pending;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment that commits its queued FragmentTransactions when it is resumed.
 */
public class DeferredFragment extends Fragment implements Resumable {

    private final TransactionQueue queue = new TransactionQueue();

    @Override
    public void onResume() {
        super.onResume();
        queue.flushPending();
    }

    @Override
    public boolean isActive() {
        return isResumed();
    }

    /**
     * Commits now when resumed; otherwise the transaction waits for the next onResume.
     */
    protected boolean commitWhenResumed(FragmentTransaction transaction) {
        return queue.commitIfResumed(this, transaction);
    }
}
