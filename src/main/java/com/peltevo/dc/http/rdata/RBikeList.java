/*
 * Maps a reply whose "info" object carries two lists, bikes under "aroundbikes" and stations under
 * "aroundstations", onto typed BikeLoc and SiteLoc lists. The JSON keys come from the
 * @SerializedName annotations, so the Java field names can differ from them.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.BikeLoc;
import com.peltevo.dc.beans.SiteLoc;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RBikeList extends RData {
    @SerializedName("info")
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        @SerializedName("aroundbikes")
        private List<BikeLoc> bikeList;

        public List<BikeLoc> getBikeList() {
            return bikeList;
        }

        public void setBikeList(List<BikeLoc> bikeList) {
            this.bikeList = bikeList;
        }

        @SerializedName("aroundstations")
        private List<SiteLoc> siteList;


        public List<SiteLoc> getSiteList() {
            return siteList;
        }

        public void setSiteList(List<SiteLoc> siteList) {
            this.siteList = siteList;
        }
    }
}
