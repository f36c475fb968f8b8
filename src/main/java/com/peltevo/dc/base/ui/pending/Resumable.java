package com.peltevo.dc.base.ui.pending;

/**
 * Resumable reports whether an Activity or Fragment is currently active.
 */
public interface Resumable {
    /**
     * True means TransactionQueue commits immediately. False makes it queue the transaction
     * instead.
     */
    boolean isActive();
}
