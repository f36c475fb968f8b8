package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.LockHolder;
import com.peltevo.dc.beans.LockBean;

/**
 * Starts empty. Fill it with setItems or replaceItems.
 */
public class LockAdapter extends HolderListAdapter<LockBean> {

    public LockAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected ItemHolder<LockBean> createHolder() {
        return new LockHolder();
    }
}
