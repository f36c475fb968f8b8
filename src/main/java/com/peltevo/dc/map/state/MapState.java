package com.peltevo.dc.map.state;

import com.peltevo.dc.base.model.GpsPoint;

import java.util.List;

public class MapState {
    public static List<GpsPoint> recordList;
    public static boolean boolState = false;
    public static int intState = 0;
    public static String stringStateA = "";
    public static String stringStateB = "";
    public static String stringStateC = "";
}
