package com.peltevo.dc.interfaces;

import android.content.Context;

/**
 * Controls location tracking; LocationControllerImpl ignores calls until its service connects.
 */
public interface LocationController {
    int getTrackingStatus();

    void updateTracking(int isOrder, String accountId, String bikeReqToken);

    void bindLocationService(Context context);

    void startLocation();

    void stopLocation();
}
