/*
 * An abstract fragment contract for a map that either plans a route between two coordinates or
 * draws a recorded trajectory.
 */
package com.peltevo.dc.dialog.map;

import com.peltevo.dc.base.ui.pending.DeferredFragment;
import com.peltevo.dc.beans.TrajectoryLoc;

import java.util.List;

public abstract class TrackPresenter extends DeferredFragment {

    public abstract void planRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude);

    public abstract void showTrajectory(List<TrajectoryLoc> trajectories);
}
