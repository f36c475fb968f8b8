package com.peltevo.dc.base.database;

import com.peltevo.dc.base.model.StationBean;

/**
 * Local cache of the stations, keyed by station MAC.
 */
public interface StationDao {
    boolean hasStation(String mac);

    void saveStation(StationBean station);

    void updateStation(StationBean station);
}
