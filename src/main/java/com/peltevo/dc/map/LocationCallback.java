/*
 * Binder interface through which LocationService pushes status changes, positions and run totals
 * to bound clients. CallbackStub is the receiving side: a client subclasses it, and onTransact
 * unpacks each incoming transaction by code and calls the matching abstract method. CallbackProxy
 * is the sending side: each method writes the interface token and the arguments into a Parcel and
 * makes a blocking transact call. Proxy and stub must agree on the descriptor, the transaction
 * codes, and the order and types of every argument, or calls fail or read the wrong values.
 */
package com.peltevo.dc.map;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LocationCallback extends IInterface {

    public static abstract class CallbackStub extends Binder implements LocationCallback {
        /**
         * Marks every transaction; enforceInterface on the receiving side rejects any parcel whose
         * token does not match.
         */
        private static final String DESCRIPTOR = "com.peltevo.dc.map.ILocationCallback";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; renumbering them breaks any process that
         * still uses the old numbering.
         */
        static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_onLocation = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onRunUpdate = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public CallbackStub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when the
            // caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.peltevo.dc.map.ILocationCallback interface, generating a
         * proxy if needed.
         */
        public static LocationCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            // In the same process this returns the object itself, so calls are plain method calls
            // with no parceling; otherwise a proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LocationCallback))) {
                return ((LocationCallback) iin);
            }

            return new CallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's query for the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onStatusChanged(_arg0);
                    // Tells the caller's readException that the call finished without an error.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onLocation: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must match the proxy's writes in order and type: double, double, then
                    // float.
                    double _arg0 = data.readDouble();
                    double _arg1 = data.readDouble();
                    float _arg2 = data.readFloat();
                    this.onLocation(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onRunUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    double _arg0 = data.readDouble();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.onRunUpdate(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }

                default:
                    break;
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class CallbackProxy implements LocationCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStatusChanged(int newStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(newStatus);
                    // Flag 0 makes this a two-way call: the thread blocks until the receiver
                    // returns, and readException rethrows any exception the receiver reported.
                    remote.transact(TRANSACTION_onStatusChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLocation(double latitude, double longitude, float accuracy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeDouble(latitude);
                    data.writeDouble(longitude);
                    data.writeFloat(accuracy);
                    remote.transact(TRANSACTION_onLocation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRunUpdate(double kmRun, String carbonRun, String calorieRun) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeDouble(kmRun);
                    data.writeString(carbonRun);
                    data.writeString(calorieRun);
                    remote.transact(TRANSACTION_onRunUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onStatusChanged(int newStatus) throws RemoteException;

    void onLocation(double latitude, double longitude, float accuracy) throws RemoteException;

    void onRunUpdate(double kmRun, String carbonRun, String calorieRun) throws RemoteException;
}
