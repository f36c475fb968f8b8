/*
 * Base for adapters that write their own getView: it holds the activity and a list reference, and
 * treats a null list as empty.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected Activity activity;
    protected List<T> items;

    public SimpleListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Notifies right away so the list redraws with the new items; passing null shows an empty
     * list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
