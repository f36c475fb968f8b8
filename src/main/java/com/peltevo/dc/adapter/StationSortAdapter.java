/*
 * Station list adapter that sorts the given list in place in its constructor, putting online
 * stations before offline ones, and acts as its own Comparator.
 */
package com.peltevo.dc.adapter;

import android.app.Activity;

import com.peltevo.dc.adapter.holder.StationHolder;
import com.peltevo.dc.base.model.StationBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StationSortAdapter extends HolderListAdapter<StationBean> implements Comparator<StationBean> {

    public StationSortAdapter(Activity activity, List<StationBean> list) {
        super(activity, list);
        // Sorts the caller's list, which the base adapter also keeps, so it must not be null here;
        // the sort is stable, so stations keep their original order within the online group and
        // within the offline group.
        Collections.sort(list, this);
    }

    // online stations first
    public int compareStations(StationBean lhs, StationBean rhs) {
        // For example, (online, offline) gives -1, (offline, online) gives 1, and two stations
        // with the same status give 0.
        if (lhs.isOnline() && !rhs.isOnline()) return -1;
        else if (rhs.isOnline() && !lhs.isOnline()) return 1;
        else return 0;
    }

    @Override
    protected ItemHolder<StationBean> createHolder() {
        return new StationHolder(context);
    }

    @Override
    public int compare(StationBean lhs, StationBean rhs) {
        return compareStations(lhs, rhs);
    }
}
