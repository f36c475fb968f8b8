/*
 * Lists StationBean items with a StationNameHolder per row; the passed list is used as given, and
 * null becomes an empty list.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.StationNameHolder;
import com.peltevo.dc.base.model.StationBean;

import java.util.List;

public class StationAdapter extends HolderListAdapter<StationBean> {

    public StationAdapter(Activity activity, List<StationBean> stationBeans) {
        super(activity, stationBeans);
    }

    @Override
    protected ItemHolder<StationBean> createHolder() {
        return new StationNameHolder();
    }
}
