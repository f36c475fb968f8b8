package com.peltevo.dc.http.rdata;

/**
 * GetStationInfo reply: the station with its locks (info.locksInfo), read by Home's dock rent.
 */
public class RGetStationInfo extends RData {
    private RGetAroundStationInfo.ResultBean info;

    public RGetAroundStationInfo.ResultBean getInfo() {
        return info;
    }
}
