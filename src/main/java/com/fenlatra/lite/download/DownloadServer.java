/*
 * Defines the cross-process contract for controlling downloads, together with its Binder plumbing.
 * A caller hands an IBinder to Stub.asInterface and gets back either the local implementation or a
 * Proxy2. Proxy2 flattens each call into a Parcel and sends it with a transaction code. On the
 * receiving side, Stub.onTransact reads the same layout back and calls the matching abstract
 * method on the concrete subclass. Proxy2 and onTransact share DESCRIPTOR and the TRANSACTION_
 * constants, so both sides must agree on those values and on the order of writes and reads.
 */
package com.fenlatra.lite.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 下载管理
 * 
 */
public interface DownloadServer extends IInterface {

	/**
	 * 注册回调接口
	 */
	public void registerCallback(DownloadClient callback) throws RemoteException;

	/**
	 * 开始下载
	 */
	public void startDownload(DownloadRecord record) throws RemoteException;

	/**
	 * 暂停下载
	 * 
	 * @throws RemoteException
	 */
	public void pauseDownload(DownloadRecord record) throws RemoteException;

	/**
	 * 取消下载
	 * 
	 * @throws RemoteException
	 */
	public void cancelDownload(DownloadRecord record) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements DownloadServer {

		/**
		 * Every proxy call writes this interface token first, and onTransact checks it with
		 * enforceInterface; it is also the key attachInterface registers, so queryLocalInterface
		 * finds this object only when given the same string.
		 */
		private static final String DESCRIPTOR = "com.fenlatra.lite.download.DownloadServer";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR lets asInterface, within the same process,
			// return the object itself instead of wrapping it in a proxy.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an DownloadServer interface, generating a proxy if
		 * needed.
		 */
		public static DownloadServer asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null local interface means the binder lives in this process, so calls go
			// straight to the object without parceling; otherwise Proxy2 forwards every call
			// through transact.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof DownloadServer))) {
				return ((DownloadServer) iin);
			}
			return new Proxy2(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the framework's descriptor query so a caller can check which interface
				// this binder implements.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					android.os.IBinder _arg0;
					// The callback arrives as a raw binder, and a null binder leaves callback
					// null, so registerCallback(null) reaches the implementation as is.
					_arg0 = data.readStrongBinder();
					DownloadClient callback = null;
					if (_arg0 != null) {
						// Makes the same local-or-proxy choice as asInterface, but for the
						// DownloadClient descriptor: a callback from this process is called
						// directly and one from another process goes through its proxy.
						IInterface iin = _arg0.queryLocalInterface("com.fenlatra.lite.download.DownloadClient");
						callback = ((iin != null) && (iin instanceof DownloadClient))
								? (DownloadClient) iin : new DownloadClient.DownloadClientStub.DownloadClientProxy(_arg0);
					}
					this.registerCallback(callback);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_startDownload: {
					data.enforceInterface(DESCRIPTOR);
					DownloadRecord _arg0;
					// Reads the presence flag written by Proxy2: 0 means the caller passed null,
					// anything else means a DownloadRecord follows in the parcel.
					if ((0 != data.readInt())) {
						_arg0 = DownloadRecord.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.startDownload(_arg0);
					// Marking the reply as exception-free lets readException on the proxy side
					// return normally.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_pauseDownload: {
					data.enforceInterface(DESCRIPTOR);
					DownloadRecord _arg0;
					if ((0 != data.readInt())) {
						_arg0 = DownloadRecord.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.pauseDownload(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_cancelDownload: {
					data.enforceInterface(DESCRIPTOR);
					DownloadRecord _arg0;
					if ((0 != data.readInt())) {
						_arg0 = DownloadRecord.CREATOR.createFromParcel(data);
					}
					else {
						_arg0 = null;
					}
					this.cancelDownload(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Codes outside this interface are left to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static final class Proxy2 implements DownloadServer {

			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void registerCallback(DownloadClient downloadClient) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, even when transact
				// or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Sends the callback's binder rather than the object itself; onTransact
					// rebuilds a DownloadClient from it on the receiving side.
					data.writeStrongBinder((downloadClient != null ? downloadClient.asBinder() : null));
					// Flag 0 makes this a two-way call, so the calling thread waits until the
					// remote implementation returns.
					remote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					// Rethrows on this side any exception the remote side wrote into the reply;
					// after writeNoException it returns quietly.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void startDownload(DownloadRecord downloadRecord) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 and then the record, or just 0 for null; onTransact reads the int
					// first to decide whether to unparcel a record.
					if ((downloadRecord != null)) {
						data.writeInt(1);
						downloadRecord.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_startDownload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void pauseDownload(DownloadRecord downloadRecord) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((downloadRecord != null)) {
						data.writeInt(1);
						downloadRecord.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_pauseDownload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void cancelDownload(DownloadRecord downloadRecord) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if ((downloadRecord != null)) {
						data.writeInt(1);
						downloadRecord.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_cancelDownload, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * Transaction codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and the
		 * proxy and the stub must use the same numbering for a call to reach the right method.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_startDownload = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_pauseDownload = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 3);
	}

}
