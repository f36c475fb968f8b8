package com.peltevo.dc.interfaces;

/**
 * Receives position fixes and the end of tracking.
 */
public interface TrackingListener {
    void onLocationUpdate(double latitude, double longitude);
    void onTrackingStopped();

    /**
     * The map camera stopped over this point (GPS coordinates).
     */
    void addLocationMarker(double latitude, double longitude);
}
