package com.peltevo.dc.base.model;

/**
 * One point in GPS (WGS-84) coordinates (latitude, longitude): the trajectory points uploaded and
 * the coordinate results of BikeUtils/DisplayUtils/ActionDispatcher. x is the latitude and y the
 * longitude; toString() is the wire form of one trajectory point, "longitude,latitude", as the ride
 * detail screen reads it back.
 */
public class GpsPoint {
    private final double latitude;
    private final double longitude;

    public GpsPoint(double latitude, double longitude) {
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
