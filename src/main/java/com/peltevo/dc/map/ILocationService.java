/*
 * Defines a Binder interface for controlling a location service across processes: start, stop,
 * configure, and register or unregister a LocationCallback. A client calls Stub.asInterface on the
 * IBinder it received and gets either the local implementation or a Proxy. The Proxy writes the
 * interface token and arguments into a Parcel and sends them with a transaction code.
 * Stub.onTransact on the service side checks the token, reads the arguments in the same order and
 * calls the matching abstract method. The codes and DESCRIPTOR must agree on both sides.
 */
package com.peltevo.dc.map;

/**
 * 定位服务
 * 
 */
public interface ILocationService extends android.os.IInterface {

	/**
	 * 开始定位
	 */
	public void start() throws android.os.RemoteException;

	/**
	 * 停止定位
	 */
	public void stop() throws android.os.RemoteException;

	/**
	 * 配置定位模式及参数
	 */
	public void configure(int isOrder, String accountId, String bikeReqToken) throws android.os.RemoteException;

	/**
	 * 注册地图通信回调
	 */
	public void registerCallback(LocationCallback lc) throws android.os.RemoteException;

	/**
	 * 取消通信回调注册
	 */
	public void unregisterCallback(LocationCallback cb) throws android.os.RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements ILocationService {

		/**
		 * wrap a Binder to this Stub class
		 */
		public static ILocationService asInterface(android.os.IBinder obj) {
			// A null binder yields a null service, so callers must check the result before use.
			if ((obj == null)) {
				return null;
			}
			// This only succeeds in the same process, where the Stub constructor attached itself
			// under DESCRIPTOR; then calls skip Parcel marshalling entirely.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ILocationService))) {
				return ((ILocationService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			// Each case answers one code sent by Proxy; unknown codes fall through to Binder's
			// default handling at the end.
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_start: {
				// This throws SecurityException if the caller wrote a different interface token,
				// which rejects Parcels meant for another interface.
				data.enforceInterface(DESCRIPTOR);
				this.start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				this.stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_configure: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				// The read order must match Proxy.configure: first the int isOrder, then accountId, then
				// bikeReqToken.
				_arg0 = data.readInt();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				this.configure(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				LocationCallback _arg0;
				// The caller's callback binder is wrapped back into a LocationCallback, so
				// registration and unregistration on the service side receive the same remote
				// object for the same client binder.
				_arg0 = LocationCallback.CallbackStub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				LocationCallback _arg0;
				_arg0 = LocationCallback.CallbackStub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unrecognised codes go to the base Binder, which returns false for them.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ILocationService {

			/**
			 * Every call is forwarded through this binder, and asBinder returns it so the proxy
			 * can itself be passed back over IPC.
			 */
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void start() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
					// This rethrows on this side any exception the service reported through
					// writeNoException's counterpart.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stop() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void configure(int isOrder, String accountId, String bikeReqToken) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(isOrder);
					_data.writeString(accountId);
					_data.writeString(bikeReqToken);
					mRemote.transact(Stub.TRANSACTION_configure, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(LocationCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, and the service side then receives
					// null from asInterface.
					_data.writeStrongBinder(((cb != null) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(LocationCallback cb) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(((cb != null) ? (cb.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}

		/**
		 * The five codes are consecutive from FIRST_CALL_TRANSACTION; reordering them would make
		 * the service run a different method than the one called.
		 */
		static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_configure = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

		/**
		 * Attaching under DESCRIPTOR is what lets asInterface return this object directly for
		 * same-process callers.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

	}

	/**
	 * The token written by every Proxy call and checked by every onTransact case; both ends must
	 * use the identical string.
	 */
	public static final String DESCRIPTOR = "com.peltevo.dc.map.ILocationService";

}
