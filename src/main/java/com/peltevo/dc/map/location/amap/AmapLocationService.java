/*
 * Wraps an AMap location client so callers can start, stop and reset location tracking, and passes
 * each successful fix to one LocationListener. The constructor builds and configures the client at
 * once. refresh destroys the client and nulls it, and the next start rebuilds it from the stored
 * context. A null location or a nonzero error code is dropped without notice.
 */
package com.peltevo.dc.map.location.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.map.location.LocationListener;
import com.peltevo.dc.map.location.TrackerControl;

public class AmapLocationService implements AMapLocationListener, TrackerControl {
    /**
     * Null after refresh until the next start; start, stop and refresh each check for that.
     */
    private AMapLocationClient locationClient;
    private LocationListener listener;
    /**
     * Kept only so start can rebuild the client after refresh has destroyed it.
     */
    private Context context;

    public AmapLocationService(Context context, LocationListener listener) {
        this.listener = listener;
        this.context = context;
        initClient(context);
    }

    private void initClient(Context context) {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = createOption();
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
    }

    private AMapLocationClientOption createOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode with GPS preferred and a fix requested every 10000 ms, so a running
        // client reports about every 10 seconds.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setInterval(10000L);
        return option;
    }

    @Override
    public void start() {
        // refresh destroys the client; the next start builds a new one.
        if (null == locationClient) {
            initClient(context);
        }
        locationClient.startLocation();
    }

    @Override
    public void stop() {
        if (null != locationClient) {
            // Stop leaves the client built, so a later start resumes it with the same options.
            locationClient.stopLocation();
        }
    }

    @Override
    public void refresh() {

        if (null != locationClient) {
            locationClient.stopLocation();
            // The client is destroyed rather than only stopped, then nulled so that start must
            // create a fresh one through initClient.
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 counts as a fix; any other code is dropped without a log entry.
            if (aMapLocation.getErrorCode() == 0) {
                AppLog.logMessage("MapLocation", "MyLocation: " + aMapLocation.getLongitude() + "&&" + aMapLocation.getLatitude() + "&&" + aMapLocation.getAccuracy());
                if (listener != null) {
                    listener.onLocationChanged(aMapLocation);
                }
            }
        }
    }
}
