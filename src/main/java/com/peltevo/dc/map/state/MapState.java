/*
 * Holds process-wide mutable map and session state as unsynchronized static fields.
 */
package com.peltevo.dc.map.state;

import com.peltevo.dc.base.model.GpsPoint;

import java.util.List;

public class MapState {
    /**
     * Starts null; nothing here assigns it.
     */
    public static List<GpsPoint> recordList;
    public static boolean inOrder = false;
    public static int status = 0;
    public static String installationId = "";
    public static String accountId = "";
    public static String bikeReqToken = "";
}
