package com.galtavia.smartlocker.ble.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What BleService offers its clients (AppState.bleDevice). The service runs in the app's process,
 * so asInterface hands back the service's own Stub.
 */
public interface BleDevice extends IInterface {

    /** Looks for the lock advertised as "bike:" + lockNo and connects to it. */
    void setLockNo(String lockNo) throws RemoteException;

    void setLocation(double latitude, double longitude) throws RemoteException;

    /** Sends the unlock command with what the server's Rent reply gave. */
    void openLock(String accountId, int serverTime, String keys, int encryptionKey) throws RemoteException;

    /** Stops the scan and disconnects from the lock. */
    void stop() throws RemoteException;

    /** Drops the scan and the connection. */
    void release() throws RemoteException;

    void registerCallback(IRemoteCallback cb) throws RemoteException;

    void unregisterCallback(IRemoteCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements BleDevice {
        public static BleDevice asInterface(IBinder obj) {
            return obj instanceof BleDevice ? (BleDevice) obj : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
