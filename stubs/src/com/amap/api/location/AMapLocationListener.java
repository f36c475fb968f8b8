// Stand-in for the AMap location SDK (com.amap.api:location), whose client gets its fixes from
// AMap's servers and an internal service and delivers none under Robolectric. See AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
