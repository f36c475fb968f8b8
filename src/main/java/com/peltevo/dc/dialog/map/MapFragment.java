/*
 * Shows a 2D AMap map in a fragment with markers and 100 m circles for bikes, sites and stations,
 * plus the device position drawn as a marker and an accuracy circle. Each input coordinate is
 * converted through ActionDispatcher before it is drawn. onCreateView builds the map in initMap,
 * which registers this fragment as location source and ride-route listener, installs the click and
 * camera listeners, and starts a task whose only effect is calling the presenter's
 * view.onMapLoaded. Clicking the info window of a guideTitle marker searches a ride route from
 * AppState.currentLocation, and onRideRouteSearched draws the first path. Lifecycle callbacks are
 * forwarded to MapView and CompassRotator, and the paused flag stops camera-stop reports.
 */
package com.peltevo.dc.dialog.map;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.DPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peltevo.dc.R;
import com.peltevo.dc.activity.HomeActivity;
import com.peltevo.dc.adapter.MapInfoWindowAdapter;
import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.beans.BikeLoc;
import com.peltevo.dc.beans.SiteLoc;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;
import com.peltevo.dc.util.CompassRotator;
import com.peltevo.dc.util.DialogUtils;
import com.peltevo.dc.util.MapUtils;
import com.peltevo.dc.widget.map.overlay.RideRouteOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MapFragment extends MapPresenter implements LocationSource, RouteSearch.OnRouteSearchListener {
    /**
     * Outline and fill colours of every circle drawn by createCircle; the fill alpha of 10 out of
     * 255 leaves the area almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * 地图默认级别
     */
    private float zoomLevel = 19;
    /**
     * Taken from mapView in initMap, so every method that draws needs onCreateView to have run
     * first.
     */
    private AMap aMap;
    private MapView mapView;
    private HomeActivity activity;
    private MapInitTask initTask = null;
    private MapInfoWindowAdapter infoWindowAdapter;
    /**
     * Set in onPause and cleared in onResume; while true, onCameraChangeFinish does nothing.
     */
    private boolean paused = false;
    private Circle locationCircle;
    /**
     * Reset in onPause, so the first fix after a resume recenters the camera again.
     */
    private boolean locationInitialized = false;
    private Marker locationMarker;
    private LocationSource.OnLocationChangedListener locationListener;
    private Marker centerMarker;
    private CompassRotator markerTracker;
    /**
     * Loaded in onCreate and used both as marker titles and, in the info window listener, to tell
     * site markers from guide markers.
     */
    private String siteTitle = "";
    private String guideTitle = "";
    /**
     * Holds the markers added by showBikes and by showSites; clearSites removes them all.
     */
    private List<Marker> bikeMarkers;
    private RideRouteOverlay rideRouteOverlay;
    private RouteSearch routeSearch;
    /**
     * Set in onRideRouteSearched just before drawRidePath, which reads its start and target
     * positions.
     */
    private RideRouteResult rideRouteResult;
    private List<Marker> stationMarkers;
    private List<Circle> siteCircles;
    private List<Circle> stationCircles;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * Removes no markers; it only animates the camera back to the current location at zoomLevel,
     * and does nothing before the first fix.
     */
    @Override
    public void clearBikes() {
        if (AppState.currentLocation != null) {
            LatLng latLng = new LatLng(AppState.currentLocation.latitude, AppState.currentLocation.longitude);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
        }
    }

    /**
     * The lists stay null until something has been shown; here they are emptied but kept for
     * reuse.
     */
    @Override
    public void clearSites() {
        if (bikeMarkers != null) {
            for (Marker marker : bikeMarkers) {
                marker.remove();
            }
            bikeMarkers.clear();
        }
        if (siteCircles != null) {
            for (Circle circle : siteCircles) {
                circle.remove();
            }
            siteCircles.clear();
        }
    }

    /**
     * Removes every station marker and circle added by showStations, leaving both lists empty but
     * allocated.
     */
    @Override
    public void clearStations() {
        if (stationMarkers != null) {
            for (Marker marker : stationMarkers) {
                marker.remove();
            }
            stationMarkers.clear();
        }
        if (stationCircles != null) {
            for (Circle circle : stationCircles) {
                circle.remove();
            }
            stationCircles.clear();
        }
    }

    /**
     * The background step returns null without doing any work. The task's only effect is the
     * onMapLoaded callback on the main thread once the executor has run it.
     */
    private class MapInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }

        protected Void runInBackground(Void... voids) {
            return null;
        }

        protected void onLoaded(Void result) {
            if (view != null) {
                view.onMapLoaded();
            }
        }
    }

    /**
     * AMap hands over its listener here once this fragment is the location source; moveCamera
     * ignores every fix until this has happened. The camera is first placed at a fixed coordinate,
     * before any fix is known.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        this.locationListener = listener;
        LatLng latLng = new LatLng(40.2207, 116.2313);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
    }

    /**
     * After this, moveCamera returns without drawing, because the listener is null.
     */
    @Override
    public void deactivate() {
        locationListener = null;
    }

    @Override
    public void loadBikes() {
    }

    /**
     * The first fix after creation or after a resume animates the camera, creates or moves the
     * accuracy circle with radius equal to accuracy, creates the location marker if needed and
     * hands it to the compass tracker. Later fixes only move the circle and the marker.
     */
    @Override
    public void moveCamera(double lat, double lng, float accuracy) {
        if (locationListener != null && mapView != null) {
            LatLng latLng = new LatLng(lat, lng);

            // only center once when locating
            if (!locationInitialized) {
                locationInitialized = true;

                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));

                if (locationCircle == null) {
                    locationCircle = createCircle(latLng, accuracy);
                } else {
                    locationCircle.setCenter(latLng);
                    locationCircle.setRadius(accuracy);
                }
                addLocationMarker(lat, lng);
                locationMarker.setPosition(latLng);
                markerTracker.setMarker(locationMarker);
            } else {
                if (locationCircle != null) {
                    locationCircle.setCenter(latLng);
                    locationCircle.setRadius(accuracy);
                }
                // This relies on the first branch having created locationMarker. addLocationMarker
                // keeps an existing marker, so the same one is reused and moved after a resume.
                locationMarker.setPosition(latLng);
            }
        }
    }

    /**
     * Each call appends markers without removing earlier ones. The list index is used as zIndex,
     * so later bikes draw above earlier ones, and an entry with an empty coordinate or a failed
     * conversion is skipped but still uses up its index.
     */
    @Override
    public void showBikes(List<BikeLoc> bikes) {
        BikeLoc bike;
        for (int i = 0; i < bikes.size(); i++) {
            bike = bikes.get(i);
            if (!ObjectUtils.isNotEmpty(bike.getLatitude()) || !ObjectUtils.isNotEmpty(bike.getLongitude())) {
                continue;
            }

            // convert to map coordinates
            DPoint mapPoint = ActionDispatcher.INSTANCE.convertPoint(Double.valueOf(bike.getLatitude()), Double.valueOf(bike.getLongitude()));
            if (mapPoint == null) {
                continue;
            }

            Marker marker = createBikeMarker(i, bike.getBikeno(), mapPoint.getLatitude(), mapPoint.getLongitude());
            if (bikeMarkers == null) {
                bikeMarkers = new ArrayList<>();
            }
            bikeMarkers.add(marker);
        }
    }

    /**
     * Like showBikes, but the site markers are stored in bikeMarkers, and each site also gets a
     * 100 m circle in siteCircles; both are removed by clearSites.
     */
    @Override
    public void showSites(List<SiteLoc> sites) {
        SiteLoc siteLoc;
        for (int i = 0; i < sites.size(); i++) {
            siteLoc = sites.get(i);
            if (!ObjectUtils.isNotEmpty(siteLoc.getLatitude()) || !ObjectUtils.isNotEmpty(siteLoc.getLongitude())) {
                continue;
            }

            // convert to map coordinates
            DPoint mapPoint = ActionDispatcher.INSTANCE.convertPoint(Double.valueOf(siteLoc.getLatitude()), Double.valueOf(siteLoc.getLongitude()));
            if (mapPoint == null) {
                continue;
            }
            LatLng latLng = new LatLng(mapPoint.getLatitude(), mapPoint.getLongitude());

            Marker marker = createSiteMarker(i, siteLoc, latLng);
            if (bikeMarkers == null) {
                bikeMarkers = new ArrayList<>();
            }
            bikeMarkers.add(marker);

            if (siteCircles == null) {
                siteCircles = new ArrayList<>();
            }
            siteCircles.add(createCircle(latLng, 100));
        }
    }

    /**
     * Each kept station gets a marker in stationMarkers and a 100 m circle in stationCircles, both
     * removed by clearStations.
     */
    @Override
    public void showStations(List<StationBean> stations) {
        StationBean stationBean;
        for (int i = 0; i < stations.size(); i++) {
            stationBean = stations.get(i);
            if (!ObjectUtils.isNotEmpty(stationBean.getLatitude()) || !ObjectUtils.isNotEmpty(stationBean.getLongitude())) {
                continue;
            }

            // convert to map coordinates
            DPoint mapPoint = ActionDispatcher.INSTANCE.convertPoint(Double.valueOf(stationBean.getLatitude()), Double.valueOf(stationBean.getLongitude()));
            if (mapPoint == null) {
                continue;
            }
            LatLng latLng = new LatLng(mapPoint.getLatitude(), mapPoint.getLongitude());

            Marker marker = createStationMarker(i, stationBean, latLng);
            if (stationMarkers == null) {
                stationMarkers = new ArrayList<>();
            }
            stationMarkers.add(marker);

            if (stationCircles == null) {
                stationCircles = new ArrayList<>();
            }
            stationCircles.add(createCircle(latLng, 100));
        }
    }

    /**
     * The titles must be loaded here, before any marker is created, because the info window
     * listener compares marker titles against them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) getActivity();
        siteTitle = getString(R.string.home_site_collect);
        guideTitle = getString(R.string.home_guide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ac_ui_amap, container, false);
        initMap(savedInstanceState, view);
        return view;
    }

    /**
     * Cancelling the init task stops onPostExecute from reaching onMapLoaded after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mapView.onDestroy();
        cancelInitTask();
        markerTracker = null;
    }

    /**
     * The location marker is detached from the compass and locationInitialized is cleared, so the
     * next fix reattaches the marker and recenters the camera.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        locationInitialized = false;
        mapView.onPause();
        if (markerTracker != null) {
            markerTracker.stopListening();
            markerTracker.setMarker(null);
        }
    }

    /**
     * The compass starts again but has no marker until moveCamera's first-fix branch sets one.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        mapView.onResume();
        if (markerTracker != null) {
            markerTracker.startListening();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }

    /**
     * cancel(true) also interrupts the background thread if it is still running; the field is
     * cleared so a second call does nothing.
     */
    private void cancelInitTask() {
        if (initTask != null) {
            initTask.cancel(true);
            initTask = null;
        }
    }

    /**
     * Creates the marker only once; later calls leave it in place, and callers move it with
     * setPosition. The centre anchor puts the icon's middle on the position.
     */
    private void addLocationMarker(double lat, double lng) {
        if (locationMarker != null) {
            return;
        }

        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(lat, lng));
        locationMarker = aMap.addMarker(options);
    }

    /**
     * The old marker is removed and destroyed before a new one is added, so at most one centre
     * marker is on the map.
     */
    private void updateCenterMarker(double lat, double lng) {
        if (centerMarker != null) {
            centerMarker.remove();
            centerMarker.destroy();
            centerMarker = null;
        }
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.center_point))
                .anchor(0.5f, 0.5f)
                .position(new LatLng(lat, lng));
        centerMarker = aMap.addMarker(options);
    }

    /**
     * Bike markers share guideTitle, which makes their info window start a route search; the
     * snippet shows the bike number.
     */
    private Marker createBikeMarker(int zIndex, String bikeNo, double lat, double lng) {
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.bike_gps))
                .position(new LatLng(lat, lng))
                .zIndex(zIndex)
                .title(guideTitle)
                .snippet(getString(R.string.bike_no, bikeNo))
                .draggable(true);
        return aMap.addMarker(options);
    }

    /**
     * The bike count is parsed leniently and cast to int, which truncates, so "3.7" shows as 3.
     * The icon depends on isOnline, and the StationBean is attached to the marker.
     */
    private Marker createStationMarker(int zIndex, StationBean site, LatLng latLng) {
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .zIndex(zIndex)
                .title(guideTitle)
                .snippet(getString(R.string.bike_num, (int) CommonUtils.parseDoubleSafe(site.getBikeNum())))
                .draggable(true);
        options.icon(BitmapDescriptorFactory.fromResource(site.isOnline() ? R.drawable.station_gps : R.drawable.station_gps_offline));
        Marker marker = aMap.addMarker(options);
        marker.setObject(site);
        return marker;
    }

    /**
     * The SiteLoc attached to the marker lets the info window listener check that the marker
     * really is a site.
     */
    private Marker createSiteMarker(int zIndex, SiteLoc site, LatLng latLng) {
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.site_gps))
                .position(latLng)
                .zIndex(zIndex)
                .title(siteTitle)
                .snippet(getString(R.string.bike_num, site.getBikeNum()))
                .draggable(true);
        Marker marker = aMap.addMarker(options);
        marker.setObject(site);
        return marker;
    }

    /**
     * Shared by the accuracy circle and the site and station circles; AMap takes the radius in
     * metres.
     */
    private Circle createCircle(LatLng latLng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latLng);
        options.radius(radius);
        return aMap.addCircle(options);
    }

    /**
     * mapView.onCreate must run before getMap, and the Bundle restores the map's saved state.
     * zoomLevel becomes one below the maximum, e.g. 18 when the maximum is 19, and the camera,
     * later recentering and clearBikes all use it.
     */
    private void initMap(Bundle bundle, View view) {
        mapView = view.findViewById(R.id.amapView);
        mapView.onCreate(bundle);

        aMap = mapView.getMap();

        // option that are setup on creation
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        zoomLevel = aMap.getMaxZoomLevel() - 1;
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));


        infoWindowAdapter = new MapInfoWindowAdapter(activity);
        aMap.setInfoWindowAdapter(infoWindowAdapter);

        routeSearch = new RouteSearch(activity);
        routeSearch.setRouteSearchListener(this);

        markerTracker = new CompassRotator(activity);
        markerTracker.startListening();

        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setOnInfoWindowClickListener(infoWindowClickListener);
        aMap.setOnMapClickListener(mapClickListener);
        aMap.setOnCameraChangeListener(cameraChangeListener);

        startInitTask();
    }

    /**
     * Each start creates a new cached thread pool to run the task.
     */
    private void startInitTask() {
        initTask = new MapInitTask();
        initTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
        }
    };

    private AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        // The centre marker is drawn at the camera target in map coordinates, but the view is told
        // the target converted back to GPS coordinates.
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (paused) {
                return;
            }
            LatLng latLng = cameraPosition.target;
            GpsPoint centerLocation = ActionDispatcher.INSTANCE.convertToGps(latLng.latitude, latLng.longitude);
            updateCenterMarker(latLng.latitude, latLng.longitude);
            // Either the lookup result or the view can be null, and then the view is not told of
            // the stop.
            if (centerLocation != null && view != null) {
                view.onCameraStopped(centerLocation.getLatitude(), centerLocation.getLongitude());
            }
        }
    };


    /**
     * Toggles the info window; returning true tells AMap the click is handled, so its default
     * marker-click behaviour is skipped.
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }

            return true;
        }
    };

    /**
     * Site markers only show a toast; guide markers show a progress dialog, which
     * onRideRouteSearched dismisses.
     */
    private AMap.OnInfoWindowClickListener infoWindowClickListener = new AMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            String title = marker.getTitle();
            // Titles are compared to the strings loaded in onCreate. Site markers are titled
            // siteTitle; bike and station markers are titled guideTitle and start a route search.
            if (siteTitle.equals(title)) {
                Object objData = marker.getObject();
                if (objData != null && objData instanceof SiteLoc) {
                    DialogUtils.showToast(activity, R.string.home_store_already);
                }
            } else if (guideTitle.equals(title) && AppState.currentLocation != null) {
                LatLng latLng = marker.getPosition();
                DialogUtils.showProgressIfAlive(activity, R.string.home_navi_progress);
                // The route starts at AppState.currentLocation, so no route is searched before the
                // first fix.
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        new LatLonPoint(AppState.currentLocation.latitude, AppState.currentLocation.longitude),
                        new LatLonPoint(latLng.latitude, latLng.longitude));
                RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, RouteSearch.RidingDefault);
                routeSearch.calculateRideRouteAsyn(query);
            }
        }
    };

    /**
     * Any earlier route overlay is removed first, so only one route is on the map; the camera then
     * zooms to fit the new path.
     */
    private void drawRidePath(RidePath ridePath) {
        if (rideRouteOverlay != null) {
            rideRouteOverlay.removeFromMap();
            rideRouteOverlay = null;
        }
        rideRouteOverlay = new RideRouteOverlay(activity, aMap, ridePath,
                rideRouteResult.getStartPos(), rideRouteResult.getTargetPos());
        rideRouteOverlay.removeFromMap();
        rideRouteOverlay.addToMap();
        rideRouteOverlay.zoomToSpan();
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    /**
     * The progress dialog is dismissed before any result check, so it closes on every outcome.
     * errorCode 1000 is treated as success and only the first path is drawn. Any other code is
     * shown as its bare number. Duration and distance are truncated to int before formatting, e.g.
     * 125.6 becomes 125.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        DialogUtils.dismissProgress();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    this.rideRouteResult = result;
                    RidePath ridePath = this.rideRouteResult.getPaths().get(0);

                    drawRidePath(ridePath);
                    int distance = (int) ridePath.getDistance();
                    String navMsg = MapUtils.formatDuration((int) ridePath.getDuration()) + "(" + MapUtils.formatDistance(distance) + ")";
                    DialogUtils.showToast(activity, navMsg);

                } else {
                    DialogUtils.showToast(activity, R.string.home_navi_result);
                }
            } else {
                DialogUtils.showToast(activity, R.string.home_navi_result);
            }
        } else {
            DialogUtils.showToast(activity, errorCode + "");
        }
    }

}
