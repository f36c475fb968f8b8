/*
 * The reply's info array maps into stationList through SerializedName. The getter returns that
 * same list, which is null when the reply has no info.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.base.model.StationBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * GetAllStations reply: every station of the system.
 */
public class RGetAllStations extends RData {
    @SerializedName("info")
    private List<StationBean> stationList;

    public List<StationBean> getStationList() {
        return stationList;
    }
}
