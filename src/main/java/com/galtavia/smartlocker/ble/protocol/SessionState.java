/*
 * Holds process-wide session data for the lock connection in public static fields that any class
 * can read or write: connection flags, device identity, user credentials, last known location, and
 * a fair lock with one condition. The fields have no synchronization of their own, and
 * lockCondition can only be awaited or signalled while stateLock is held.
 */
package com.galtavia.smartlocker.ble.protocol;

import com.peltevo.dc.base.model.UserModel;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SessionState {
    public static boolean unlocked;
    public static boolean connected;
    public static boolean paired;
    public static boolean authorized;
    public static String deviceName = "";
    public static String deviceAddress = "";
    public static UserModel currentUser;
    public static String token = "";
    public static String password = "";
    public static String sessionKey = "";
    public static ReentrantLock stateLock = new ReentrantLock(true);
    public static Condition lockCondition = stateLock.newCondition();
    public static double latitude;
    public static double longitude;
    public static double accuracy;
}
