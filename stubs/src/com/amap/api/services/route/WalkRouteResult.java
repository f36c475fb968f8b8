// Stand-in for the AMap search SDK (com.amap.api:search 7.9.0), whose route search asks AMap's
// servers (none here: it answers error 1804). See RouteSearch.
package com.amap.api.services.route;

public class WalkRouteResult extends RouteResult {
}
