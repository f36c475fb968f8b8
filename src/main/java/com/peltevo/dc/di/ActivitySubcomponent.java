/*
 * Injection entry points for an ExActivity and for a StationSyncTask.
 */
package com.peltevo.dc.di;

import com.peltevo.dc.activity.ExActivity;
import com.peltevo.dc.sync.StationSyncTask;

public interface ActivitySubcomponent {

    void inject(ExActivity target);

    void inject(StationSyncTask target);
}
