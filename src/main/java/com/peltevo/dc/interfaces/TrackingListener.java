package com.peltevo.dc.interfaces;

/**
 * Receives position fixes and the map's events.
 */
public interface TrackingListener {
    void onLocationUpdate(double latitude, double longitude);
    void onMapLoaded();

    /**
     * The map camera stopped over this point (GPS coordinates).
     */
    void onCameraStopped(double latitude, double longitude);
}
