/*
 * Shows a ride record on an AMap 2D map, either as a planned cycling route or as a recorded
 * trajectory. planRoute converts the coordinates with convertToAmap. When both ends are non-zero,
 * it starts an asynchronous ride-route search, whose answer arrives in onRideRouteSearched and is
 * drawn by drawRoute. With only one usable end, it just centres on that point and marks it.
 * showTrajectory converts the recorded points, and fitRouteBounds frames them and draws them as
 * green segments with start and end markers. The MapView is created in onCreateView, and the
 * lifecycle overrides forward their calls to it.
 */
package com.peltevo.dc.dialog.map;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peltevo.dc.R;
import com.peltevo.dc.activity.RecordDetailActivity;
import com.peltevo.dc.beans.TrajectoryLoc;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.widget.map.overlay.RideRouteOverlay;

import java.util.ArrayList;
import java.util.List;

public class RideRouteFragment extends TrackPresenter implements RouteSearch.OnRouteSearchListener {

    private MapView mapView;
    private AMap aMap;
    /**
     * Set only by a search that returns at least one path; drawRoute reads its start and target
     * positions from here.
     */
    private RideRouteResult rideRoute;

    private RideRouteOverlay routeOverlay;

    /**
     * The zoom that moveToPoint uses when centring on a single point.
     */
    private float zoomLevel = 19;
    private RecordDetailActivity activity;
    private RouteSearch routeSearch;

    public static RideRouteFragment newInstance() {
        return new RideRouteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a RecordDetailActivity, or this cast throws.
        activity = (RecordDetailActivity) getActivity();
        routeSearch = new RouteSearch(activity);
        // Results come back through the four route callbacks below; only the ride callback acts.
        routeSearch.setRouteSearchListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ac_ui_amap, container, false);
        initMap(savedInstanceState, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mapView is assigned in onCreateView, so these forwards assume the view was created
        // first.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void initMap(Bundle savedInstanceState, View rootView) {
        mapView = rootView.findViewById(R.id.amapView);
        // The MapView gets its onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnCameraChangeListener(null);
    }

    private void moveToPoint(LatLng point) {
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoomLevel));
    }

    private void drawRoute(final RidePath ridePath) {
        // Drops the previous route so that a repeated search doesn't stack overlays.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
        routeOverlay = new RideRouteOverlay(activity, aMap, ridePath, rideRoute.getStartPos(), rideRoute.getTargetPos());
        // Clears anything the overlay holds before adding it; zoomToSpan then frames the whole
        // route.
        routeOverlay.removeFromMap();
        routeOverlay.addToMap();
        routeOverlay.zoomToSpan();

    }

    private Marker addStartMarker(int order, LatLng point) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start))
                .position(point).zIndex(order).draggable(true);
        return aMap.addMarker(options);
    }

    private Marker addEndMarker(int order, LatLng point) {
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.end))
                .position(point).zIndex(order).draggable(true);
        return aMap.addMarker(options);
    }


    /**
     * Points for which convertToAmap returns null are dropped, so the result can be shorter than
     * the input and its indexes need not match it.
     */
    private List<LatLng> toLatLngList(List<TrajectoryLoc> data) {
        List<LatLng> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            TrajectoryLoc loc = data.get(i);
            DPoint dPoint = ActionDispatcher.INSTANCE.convertToAmap(loc.getLat(), loc.getLon());
            if (dPoint != null)
                result.add(new LatLng(dPoint.getLatitude(), dPoint.getLongitude()));
        }
        return result;
    }

    /**
     * An empty list has no bounds and draws nothing.
     */
    private void fitRouteBounds(List<LatLng> data) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < data.size(); i++) {
            builder.include(data.get(i));
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            // Frames every point, with 100 px of padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            // The start marker gets zIndex 0 and the end marker gets size - 1; for example, 5
            // points give 0 and 4.
            addStartMarker(0, data.get(0));
            addEndMarker(data.size() - 1, data.get(data.size() - 1));
            int start = 0;
            // Draws one two-point geodesic segment per neighbouring pair, for size - 1 segments;
            // start moves forward after each returned polyline, so 3 points give segments 0-1 and
            // 1-2.
            for (int i = 0; i < data.size() - 1; i++) {
                LatLng p1 = data.get(start);
                LatLng p2 = data.get(start + 1);
                Polyline polyline = aMap.addPolyline(new
                        PolylineOptions()
                        .add(p1, p2)
                        .geodesic(true)
                        .color(Color.GREEN));
                if (polyline != null) {
                    start = i + 1;
                }
            }
        } else if (!data.isEmpty()) {
            // This runs when no bounds were built: it centres on the first point and marks it as
            // the start.
            moveToPoint(data.get(0));
            addStartMarker(0, data.get(0));
        }
    }

    @Override
    public void planRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
        // A zero in either start coordinate counts as no start, and a zero in either end
        // coordinate counts as no end. With no start and no end, nothing is drawn.
        if (CommonUtils.isZero(startLatitude) || CommonUtils.isZero(startLongitude)) {
            if (!(CommonUtils.isZero(endLatitude))) {
                if (!(CommonUtils.isZero(endLongitude))) {
                    // Only the end is usable: the camera centres on it, and the end icon marks it.
                    DPoint dPoint = ActionDispatcher.INSTANCE.convertToAmap(endLatitude, endLongitude);
                    if (dPoint == null) {
                        return;
                    }
                    LatLng point = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
                    moveToPoint(point);
                    addEndMarker(0, point);
                }
            }
            return;
        } else {
            if (CommonUtils.isZero(endLatitude) || CommonUtils.isZero(endLongitude)) {
                // Only the start is usable: the camera centres on it, and the start icon marks it.
                DPoint dPoint = ActionDispatcher.INSTANCE.convertToAmap(startLatitude, startLongitude);
                if (dPoint == null) {
                    return;
                }
                LatLng point = new LatLng(dPoint.getLatitude(), dPoint.getLongitude());
                moveToPoint(point);
                addStartMarker(0, point);
                return;
            }
        }
        DPoint startDpoint = ActionDispatcher.INSTANCE.convertToAmap(startLatitude, startLongitude);
        DPoint endDpoint = ActionDispatcher.INSTANCE.convertToAmap(endLatitude, endLongitude);
        // If either conversion returns null, no search starts and no callback follows.
        if (startDpoint != null && endDpoint != null) {
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.
                    FromAndTo(new LatLonPoint(startDpoint.getLatitude(), startDpoint.getLongitude()),
                    new LatLonPoint(endDpoint.getLatitude(), endDpoint.getLongitude()));
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, RouteSearch.RidingDefault);
            // Returns at once; the route is drawn later, in onRideRouteSearched.
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

    /**
     * Bus, drive and walk results are ignored, because this class only issues ride queries.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int code) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int code) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int code) {
        // Only code 1000 with a non-empty path list draws, and it uses the first path. A null or
        // empty result shows the no-route message, and any other code shows a toast with the raw
        // number.
        if (code == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // Must be stored before drawRoute, which builds the overlay from this result's
                    // positions.
                    rideRoute = result;
                    drawRoute(rideRoute.getPaths().get(0));
                } else {
                    DialogUtils.showToast(activity, R.string.home_navi_result);
                }
            } else {
                DialogUtils.showToast(activity, R.string.home_navi_result);
            }
        } else {
            DialogUtils.showToast(activity, "" + code);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int code) {

    }

    @Override
    public void showTrajectory(List<TrajectoryLoc> data) {
        // Each recorded point goes through convertToAmap, as in planRoute, before it is framed and
        // drawn.
        List<LatLng> latLngList = toLatLngList(data);
        fitRouteBounds(latLngList);
    }
}
