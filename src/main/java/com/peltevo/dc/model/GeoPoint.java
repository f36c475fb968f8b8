/*
 * Mutable location sample: latitude and longitude as doubles plus an accuracy float, stored
 * without range checks.
 */
package com.peltevo.dc.model;

public class GeoPoint {
    public double latitude;
    public double longitude;
    public float accuracy;

    public GeoPoint(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }
}
