package com.peltevo.dc.beans;

/**
 * One point of a ride's route, longitude first as the trajectory text gives it.
 */
public class TrajectoryLoc {
    private final double lon;
    private final double lat;

    public TrajectoryLoc(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
