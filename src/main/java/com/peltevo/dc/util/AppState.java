package com.peltevo.dc.util;

import com.peltevo.dc.model.GeoPoint;
import com.galtavia.smartlocker.ble.callback.BleDevice;

/**
 * Process-wide mutable state, not persisted; it is lost when the process ends.
 */
public class AppState {
	public static String authToken = "";
	public static String userId;
	public static BleDevice bleDevice;
	public static boolean isConnected = false;
	public static boolean isLocked = false;
	public static String currentOrderNo = "";
	public static String currentBikeNo = "";
	public static boolean isRiding = false;
	public static GeoPoint currentLocation ;
	/** Ride token of the current ride (from the lock's status, sent with the rent request). */
	public static String bikeReq = "";
}
