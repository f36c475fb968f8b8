package com.peltevo.dc.beans;

/**
 * A bike near the user, with its position as text.
 */
public class BikeLoc {
    private String latitude;
    private String longitude;
    private String bikeno;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getBikeno() {
        return bikeno;
    }
}
