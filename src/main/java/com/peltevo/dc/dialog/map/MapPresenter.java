/*
 * An abstract fragment contract for a map that loads bikes and shows or clears three marker sets
 * (bikes, stations and sites), and moves its camera to a point with an accuracy. setView keeps the
 * TrackingListener in a protected field so subclasses can call back through it.
 */
package com.peltevo.dc.dialog.map;

import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.base.ui.pending.DeferredFragment;
import com.peltevo.dc.beans.BikeLoc;
import com.peltevo.dc.beans.SiteLoc;
import com.peltevo.dc.interfaces.TrackingListener;

import java.util.List;

public abstract class MapPresenter extends DeferredFragment {
    protected TrackingListener view;

    public void setView(TrackingListener view) {
        this.view = view;
    }

    public abstract void loadBikes();

    public abstract void showBikes(List<BikeLoc> data);

    public abstract void clearBikes();

    public abstract void showStations(List<StationBean> list);

    public abstract void clearStations();

    public abstract void showSites(List<SiteLoc> list);

    public abstract void clearSites();

    public abstract void moveCamera(double latitude, double longitude, float accuracy);
}
