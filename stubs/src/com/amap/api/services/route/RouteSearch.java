// Stand-in for the AMap search SDK (com.amap.api:search 7.9.0). Its route search asks AMap's
// servers, which are not reachable here (the real jar answers error 1804), so this one plans the
// ride locally: a path of two straight legs (north-south, then east-west, as along a street grid)
// from start to target, with its length in metres and a riding time at 15 km/h. The result comes
// back on the main thread with code 1000, as from the real SDK; a query without both ends gets
// 1901 (invalid parameter).
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
    public static final int RidingDefault = 0;
    public static final int RIDING_DEFAULT = 0;

    /** Riding speed in metres per second (15 km/h). */
    private static final double RIDE_SPEED = 15000.0 / 3600.0;

    private OnRouteSearchListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private LatLonPoint from;
        private LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class RideRouteQuery {
        private FromAndTo fromAndTo;
        private int mode;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public RideRouteQuery(FromAndTo fromAndTo) {
            this(fromAndTo, RIDING_DEFAULT);
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }
    }

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public RideRouteResult calculateRideRoute(RideRouteQuery query) {
        FromAndTo ft = query == null ? null : query.getFromAndTo();
        if (ft == null || ft.getFrom() == null || ft.getTo() == null) {
            return null;
        }
        LatLonPoint from = ft.getFrom(), to = ft.getTo();
        LatLonPoint corner = new LatLonPoint(to.getLatitude(), from.getLongitude());
        RidePath path = new RidePath();
        List<RideStep> steps = new ArrayList<>();
        float total = 0;
        for (LatLonPoint[] leg : new LatLonPoint[][]{{from, corner}, {corner, to}}) {
            float length = distance(leg[0], leg[1]);
            if (length == 0) {
                continue;
            }
            RideStep step = new RideStep();
            step.setPolyline(new ArrayList<>(Arrays.asList(leg[0].copy(), leg[1].copy())));
            step.setDistance(length);
            step.setDuration((float) (length / RIDE_SPEED));
            steps.add(step);
            path.getPolyline().addAll(step.getPolyline());
            total += length;
        }
        path.setSteps(steps);
        path.setDistance(total);
        path.setDuration(Math.round(total / RIDE_SPEED));
        RideRouteResult result = new RideRouteResult();
        result.setStartPos(from.copy());
        result.setTargetPos(to.copy());
        result.setRideQuery(query);
        result.getPaths().add(path);
        return result;
    }

    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        final RideRouteResult result = calculateRideRoute(query);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRideRouteSearched(result, result == null ? 1901 : 1000);
                }
            }
        });
    }

    private static float distance(LatLonPoint a, LatLonPoint b) {
        float[] out = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), out);
        return out[0];
    }
}
