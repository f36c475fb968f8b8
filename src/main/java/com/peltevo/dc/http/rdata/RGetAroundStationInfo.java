/*
 * Holds a reply whose "info" object gives a list of locks, a list of stations, and the code and
 * name of a single nearest station.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.base.model.StationBean;
import com.peltevo.dc.beans.LockBean;

import java.util.List;

public class RGetAroundStationInfo extends RData {

    private ResultBean info;
    public ResultBean getInfo() {
        return info;
    }
    public void setInfo(ResultBean info) {
        this.info = info;
    }

    /**
     * The nearest station is kept as two separate strings, not as a StationBean, and nothing here
     * ties it to an entry of stationsInfo. Either list is null if the response omits it.
     */
    public static class ResultBean {
        private List<LockBean> locksInfo;

        private String nearestStationCode;
        private String nearestStationName;

        private List<StationBean> stationsInfo;
        public List<LockBean> getLocksInfo() {
            return locksInfo;
        }
        public String getNearestStationCode() {
            return nearestStationCode;
        }
        public String getNearestStationName() {
            return nearestStationName;
        }
        public List<StationBean> getStationsInfo() {
            return stationsInfo;
        }
        public void setLocksInfo(List<LockBean> locksInfo) {
            this.locksInfo = locksInfo;
        }
        public void setNearestStationCode(String nearestStationCode) {
            this.nearestStationCode = nearestStationCode;
        }
        public void setNearestStationName(String nearestStationName) {
            this.nearestStationName = nearestStationName;
        }
        public void setStationsInfo(List<StationBean> stationsInfo) {
            this.stationsInfo = stationsInfo;
        }
    }
}
