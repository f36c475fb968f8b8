package com.peltevo.dc.base.ui.pending;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * TransactionQueue is a wrapper for suspending and resuming FragmentTransactions.
 */
public class TransactionQueue {

    /**
     * Guarded by this instance's lock. Every method that touches the list is synchronized.
     */
    private final List<FragmentTransaction> pending = new ArrayList<>();

    /**
     * Flushes all pending FragmentTransactions.
     *
     * @return true if there were one or more pending FragmentTransactions that were committed.
     */
    public synchronized boolean flushPending() {
        if (!pending.isEmpty()) {
            // Commits in the order the transactions were queued, then empties the list so none is
            // committed twice.
            for (int i = 0, size = pending.size(); i < size; i++) {
                pending.get(i).commit();
            }
            pending.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Commits or suspends a FragmentTransaction.
     * If the provided Resumable is active, the FragmentTransaction will be executed immediately.
     * Otherwise it will be queued (at the end) for later execution in {@link #flushPending()}.
     *
     * @see FragmentTransaction#commit()
     * @return True if the FragmentTransaction was queued, false otherwise.
     */
    public synchronized boolean commitIfResumed(@NonNull Resumable resumable, @NonNull FragmentTransaction transaction) {
        if (resumable.isActive()) {
            transaction.commit();
            return false;
        } else {
            // A transaction queued here is later committed with commit() by flushPending.
            pending.add(transaction);
            return true;
        }
    }

    /**
     * Commits or suspends a FragmentTransaction.
     * If the provided Resumable is active, the FragmentTransaction will be executed immediately.
     * Otherwise it will be queued (at the end) for later execution in {@link #flushPending()}.
     *
     * @see FragmentTransaction#commitAllowingStateLoss()
     * @return True if the FragmentTransaction was queued, false otherwise.
     */
    public synchronized boolean commitIfResumedAllowingStateLoss(@NonNull Resumable resumable, @NonNull FragmentTransaction transaction) {
        if (resumable.isActive()) {
            transaction.commitAllowingStateLoss();
            return false;
        } else {
            // Queued transactions are later committed with plain commit() in flushPending, not
            // with commitAllowingStateLoss().
            pending.add(transaction);
            return true;
        }
    }
}
