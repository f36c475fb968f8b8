/*
 * Reply mapped from JSON whose info holds a single trajectoryList string, left unsplit. Turning it
 * into points, longitude first, is up to the caller.
 */
package com.peltevo.dc.http.rdata;

/**
 * GetDetailTraderecord reply: the ride's route as "lng,lat|lng,lat|...".
 */
public class BikeTrajectoryList extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String trajectoryList;

        public String getTrajectoryList() {
            return trajectoryList;
        }
    }
}
