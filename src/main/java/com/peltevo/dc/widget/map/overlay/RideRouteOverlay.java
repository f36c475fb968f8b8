/*
 * Draws a riding route on an AMap 2D map and keeps handles to what it added so it can take it off
 * again. The constructor converts the start and end points. addToMap draws one polyline per step
 * that has at least two points, plus start and end markers, and records each. removeFromMap
 * removes and forgets them. zoomToSpan fits the camera to the endpoints and every drawn line
 * point, so it covers the route only after addToMap.
 */
package com.peltevo.dc.widget.map.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.peltevo.dc.R;
import com.peltevo.dc.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a riding route on the map: one line per step, with start and end markers.
 */
public class RideRouteOverlay {
    /**
     * Fully opaque colour used for every step line.
     */
    private static final int ROUTE_COLOR = Color.argb(255, 3, 145, 255);

    private final Context context;
    private final AMap aMap;
    private final RidePath ridePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        this.context = context;
        this.aMap = aMap;
        this.ridePath = ridePath;
        this.startPoint = MapUtils.toLatLng(start);
        this.endPoint = MapUtils.toLatLng(end);
    }

    public void addToMap() {
        for (RideStep step : ridePath.getSteps()) {
            List<LatLng> points = MapUtils.toLatLngList(step.getPolyline());
            // A step with fewer than two points cannot form a line, so it is skipped and no
            // polyline is recorded for it.
            if (points.size() < 2) {
                continue;
            }
            polylines.add(aMap.addPolyline(new PolylineOptions().addAll(points).color(ROUTE_COLOR).width(12f)));
        }
        markers.add(aMap.addMarker(new MarkerOptions().position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))));
        markers.add(aMap.addMarker(new MarkerOptions().position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end))));
    }

    public void removeFromMap() {
        for (Polyline line : polylines) {
            line.remove();
        }
        // Clearing the lists makes a second call do nothing and lets addToMap run again without
        // the old objects being removed twice.
        polylines.clear();
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
        // The endpoints are always included, so the bounds can be built even when no step line was
        // drawn.
        LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (Polyline line : polylines) {
            for (LatLng point : line.getPoints()) {
                builder.include(point);
            }
        }
        // 100 is the padding in pixels kept between the bounds and the map edges.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }
}
