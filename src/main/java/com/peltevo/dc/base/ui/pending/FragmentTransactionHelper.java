/*
 * Opens a transaction on the given FragmentManager when the helper is created and lets the caller
 * add fragments in a chain. build() hands back that same open transaction, which the caller still
 * has to commit.
 */
package com.peltevo.dc.base.ui.pending;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Builds a FragmentTransaction in one chain: begin(fm).add(id, fragment, tag).build().
 */
public final class FragmentTransactionHelper {

    private final FragmentTransaction transaction;

    private FragmentTransactionHelper(FragmentManager fragmentManager) {
        // The transaction is begun here, once per helper, so every add() lands in the same
        // transaction.
        transaction = fragmentManager.beginTransaction();
    }

    public static FragmentTransactionHelper begin(FragmentManager fragmentManager) {
        return new FragmentTransactionHelper(fragmentManager);
    }

    public FragmentTransactionHelper add(@IdRes int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public FragmentTransaction build() {
        return transaction;
    }
}
