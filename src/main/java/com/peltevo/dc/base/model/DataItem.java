package com.peltevo.dc.base.model;

/**
 * One geographic point (latitude, longitude). The app knows it under several names (TrackPoint
 * for trajectory uploads, the coordinate results of BikeUtils/DisplayUtils/ActionDispatcher): they
 * are all this class. x is the latitude and y the longitude; toString() is the wire form of one
 * trajectory point, "longitude,latitude", as the ride detail screen reads it back.
 */
public class DataItem {
    private final double latitude;
    private final double longitude;

    public DataItem(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getX() {
        return latitude;
    }

    public double getY() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return longitude + "," + latitude;
    }
}
