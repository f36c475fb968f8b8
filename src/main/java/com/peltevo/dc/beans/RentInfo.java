/*
 * Holds a distance and a time as Strings, so any units or formatting come from whoever sets them.
 */
package com.peltevo.dc.beans;

public class RentInfo {
    private String distance;//距离
    private String distanceTime;//时间

    public String getDistance() {
        return distance;
    }

    public String getDistanceTime() {
        return distanceTime;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceTime(String distanceTime) {
        this.distanceTime = distanceTime;
    }
}
