// Stand-in for the AMap search SDK (com.amap.api:search 7.9.0), whose route search asks AMap's
// servers (none here: it answers error 1804). See RouteSearch.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class RidePath extends Path {
    private List<RideStep> steps = new ArrayList<>();

    public List<RideStep> getSteps() {
        return steps;
    }

    public void setSteps(List<RideStep> steps) {
        this.steps = steps;
    }
}
