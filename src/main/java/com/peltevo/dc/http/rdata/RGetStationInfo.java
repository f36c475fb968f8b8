package com.peltevo.dc.http.rdata;

/**
 * GetStationInfo reply; no caller reads more than the result.
 */
public class RGetStationInfo extends RData {
}
