/*
 * Shows an array of AutoModel items, one AutoHolder per row; the array is copied into the base
 * adapter's own list.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.AutoHolder;
import com.peltevo.dc.beans.AutoModel;

public class CarModelAdapter extends HolderListAdapter<AutoModel> {

    public CarModelAdapter(Activity activity, AutoModel[] autoModels) {
        super(activity, autoModels);
    }

    @Override
    protected ItemHolder<AutoModel> createHolder() {
        return new AutoHolder();
    }
}
