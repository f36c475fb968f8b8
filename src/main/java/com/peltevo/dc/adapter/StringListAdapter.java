/*
 * Shows a string array with a ChargeHolder per row, copying the array into the base adapter's
 * list.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.ChargeHolder;

public class StringListAdapter extends HolderListAdapter<String> {

    public StringListAdapter(Activity activity, String[] items) {
        super(activity, items);
    }

    @Override
    protected ItemHolder<String> createHolder() {
        return new ChargeHolder();
    }
}
