/*
 * Declares the events BleService reports to its clients, plus a Stub whose empty bodies let a
 * client override only the events it uses; each method declares RemoteException, though the Stub's
 * bodies throw nothing.
 */
package com.galtavia.smartlocker.ble.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks from BleService to its clients (BleEventDispatcher broadcasts them). The service runs
 * in the app's process, so a client registers a Stub and no Parcel code is needed.
 */
public interface IRemoteCallback extends IInterface {

    /** 0x41 reply: the lock's model, its time word, the bike number and its odometer. */
    void onRecord(String model, String time, String bikeNo, String distance) throws RemoteException;

    void setStatus(int code) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * The code is a frame's command byte (byte 3) when the frame could not be written, or 66 when
     * the lock refused the unlock.
     */
    void onError(int code, String msg) throws RemoteException;

    void onMessage(String msg) throws RemoteException;

    /**
     * false also comes when the connected device lacks the lock's GATT service.
     */
    void setEnabled(boolean enabled) throws RemoteException;

    void setEnabledWithReason(boolean enabled, String addr) throws RemoteException;

    void onOpened() throws RemoteException;

    void onCommand(String msg) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    void onPause() throws RemoteException;

    void onLockClosed() throws RemoteException;

    void onScanStart() throws RemoteException;

    /**
     * Also sent when Bluetooth is absent or off, or when SCAN_TIMEOUT passes with no matching
     * lock.
     */
    void onScanFail() throws RemoteException;

    /**
     * Sent once notifications are switched on, just before the service sends the lock a status
     * query or location update.
     */
    void onReady() throws RemoteException;

    void onFailure() throws RemoteException;

    void onUploadError() throws RemoteException;

    /**
     * After this the service closes its connection to the lock.
     */
    void onComplete() throws RemoteException;

    /** Base of a client's callback; every method does nothing until overridden. */
    abstract class Stub extends Binder implements IRemoteCallback {
        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, which is what RemoteCallbackList keys each registration
            // on.
            return this;
        }

        public void onRecord(String model, String time, String bikeNo, String distance) throws RemoteException {
        }

        public void setStatus(int code) throws RemoteException {
        }

        public void reset() throws RemoteException {
        }

        public void onError(int code, String msg) throws RemoteException {
        }

        public void onMessage(String msg) throws RemoteException {
        }

        public void setEnabled(boolean enabled) throws RemoteException {
        }

        public void setEnabledWithReason(boolean enabled, String addr) throws RemoteException {
        }

        public void onOpened() throws RemoteException {
        }

        public void onCommand(String msg) throws RemoteException {
        }

        public void onStart() throws RemoteException {
        }

        public void onStop() throws RemoteException {
        }

        public void onPause() throws RemoteException {
        }

        public void onLockClosed() throws RemoteException {
        }

        public void onScanStart() throws RemoteException {
        }

        public void onScanFail() throws RemoteException {
        }

        public void onReady() throws RemoteException {
        }

        public void onFailure() throws RemoteException {
        }

        public void onUploadError() throws RemoteException {
        }

        public void onComplete() throws RemoteException {
        }
    }
}
