package com.peltevo.dc.base.log;

import android.content.Context;

import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.price.GcjToWgsConverter;

/**
 * Screen-unit and map-coordinate helpers.
 */
public class DisplayUtils {

    /**
     * dp to pixels, rounded: at density 3, 50 dp gives 150.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A point in map (AMap) coordinates back in GPS coordinates, as the server keeps them.
     */
    public static GpsPoint toGps(double latitude, double longitude) {
        return new GcjToWgsConverter(latitude, longitude).convert();
    }
}
