/*
 * Shows a string array through StringHolder, passing the current type to each new holder; setType
 * affects only holders created after it is called.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.StringHolder;

public class SelectableStringAdapter extends HolderListAdapter<String> {

    private int type=0;

    public SelectableStringAdapter(Activity activity, String[] items) {
        super(activity, items);
    }

    @Override
    protected ItemHolder<String> createHolder() {
        return new StringHolder(type);
    }

    public void setType(int type) {
        this.type = type;
    }
}
