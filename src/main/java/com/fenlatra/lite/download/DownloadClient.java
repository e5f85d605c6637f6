/*
 * Defines a binder callback interface with six methods, each carrying one DownloadRecord, and a
 * stub and proxy that carry those calls between processes. The proxy writes the interface token,
 * then a presence flag (1 followed by the record's fields, or 0 for null), and sends it with
 * transaction codes 1 to 6 in declaration order. It then reads any exception back from the reply.
 * On the receiving side, onTransact checks the token, reads the flag, rebuilds the record through
 * DownloadRecord.CREATOR or passes null, and calls the matching method. The descriptor string and
 * the codes must agree on both sides for a call to land.
 */
package com.fenlatra.lite.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each callback carries one record, and a RemoteException signals that the binder call itself
 * failed; codes 1 to 6 in the stub and proxy follow the order of these declarations.
 */
public interface DownloadClient extends IInterface {
	/**
	 * @param record
	 * 下载开始
	 */
	public void onDownloadStarted(DownloadRecord record) throws RemoteException;
	/**
	 * @param record
	 * 下载继续
	 */
	public void onDownloadResumed(DownloadRecord record) throws RemoteException;
	/**
	 * @param record
	 * 下载暂停
	 */
	public void onDownloadPaused(DownloadRecord record) throws RemoteException;
	/**
	 * @param record
	 * 下载完成
	 */
	public void onDownloadCompleted(DownloadRecord record) throws RemoteException;
	/**
	 * @param record
	 * 下载失败
	 */
	public void onDownloadFailed(DownloadRecord record) throws RemoteException;
	/**
	 * @param record
	 * 取消任务
	 */
	public void onDownloadCancelled(DownloadRecord record) throws RemoteException;
	
	/**
	 * Extended by the receiving side, which supplies the six callbacks; onTransact turns incoming
	 * transactions into calls on them.
	 */
	public static abstract class DownloadClientStub extends Binder implements DownloadClient {
		
		public DownloadClientStub() {
			// Registering the descriptor lets queryLocalInterface on this binder return the object
			// itself when caller and receiver share a process.
			this.attachInterface(this, "com.fenlatra.lite.download.DownloadClient");
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with the same string the proxy writes as
			// its token.
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.fenlatra.lite.download.DownloadClient");
				return true;
			}
			case 1: {
				// enforceInterface throws a SecurityException when the token at the head of data
				// is not this descriptor, so the record is not read from a parcel meant for
				// another interface.
				data.enforceInterface("com.fenlatra.lite.download.DownloadClient");
				DownloadRecord record;
				// A nonzero flag means the proxy wrote the record's fields next; zero means it
				// sent null, which is passed on to the callback as null.
				if (data.readInt() != 0) {
					record = DownloadRecord.CREATOR.createFromParcel(data);
				} else {
					record = null;
				}
				this.onDownloadStarted(record);
				// Writing no-exception into reply is what lets the proxy's readException return
				// normally.
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("com.fenlatra.lite.download.DownloadClient");
				DownloadRecord record;
				if (data.readInt() != 0) {
					record = DownloadRecord.CREATOR.createFromParcel(data);
				} else {
					record = null;
				}
				this.onDownloadResumed(record);
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface("com.fenlatra.lite.download.DownloadClient");
				DownloadRecord record;
				if (data.readInt() != 0) {
					record = DownloadRecord.CREATOR.createFromParcel(data);
				} else {
					record = null;
				}
				this.onDownloadPaused(record);
				reply.writeNoException();
				return true;
			}
			case 4: {
				data.enforceInterface("com.fenlatra.lite.download.DownloadClient");
				DownloadRecord record;
				if (data.readInt() != 0) {
					record = DownloadRecord.CREATOR.createFromParcel(data);
				} else {
					record = null;
				}
				this.onDownloadCompleted(record);
				reply.writeNoException();
				return true;
			}
			case 5: {
				data.enforceInterface("com.fenlatra.lite.download.DownloadClient");
				DownloadRecord record;
				if (data.readInt() != 0) {
					record = DownloadRecord.CREATOR.createFromParcel(data);
				} else {
					record = null;
				}
				this.onDownloadFailed(record);
				reply.writeNoException();
				return true;
			}
			case 6: {
				data.enforceInterface("com.fenlatra.lite.download.DownloadClient");
				DownloadRecord record;
				if (data.readInt() != 0) {
					record = DownloadRecord.CREATOR.createFromParcel(data);
				} else {
					record = null;
				}
				this.onDownloadCancelled(record);
				reply.writeNoException();
				return true;
			}
			default: {
				// Codes outside 1 to 6 and the descriptor query go to Binder's default handling.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}
		
		/**
		 * Sends each callback to a remote receiver through the binder given at construction.
		 */
		static final class DownloadClientProxy implements DownloadClient {
			private IBinder remote;
			
			DownloadClientProxy(IBinder binder) {
				this.remote = binder;
			}
			@Override
			public final IBinder asBinder() {
				return remote;
			}
			@Override
			public final void onDownloadStarted(DownloadRecord record) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, so they go back
				// even when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.fenlatra.lite.download.DownloadClient");
					if (record != null) {
						// The flag comes before the fields, in the order the stub's case 1 reads
						// them; writing 0 instead lets a null record cross.
						data.writeInt(1);
						record.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flag 0 makes the call synchronous, so it blocks until the receiver's
					// onTransact returns.
					this.remote.transact(1, data, reply, 0);
					// Rethrows an exception the receiver recorded in reply; after writeNoException
					// it returns quietly.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public final void onDownloadResumed(DownloadRecord record) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.fenlatra.lite.download.DownloadClient");
					if (record != null) {
						data.writeInt(1);
						record.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Code 2 must match case 2 in onTransact, which calls onDownloadResumed.
					this.remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public final void onDownloadPaused(DownloadRecord record) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.fenlatra.lite.download.DownloadClient");
					if (record != null) {
						data.writeInt(1);
						record.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Code 3 reaches onDownloadPaused on the receiver.
					this.remote.transact(3, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public final void onDownloadCompleted(DownloadRecord record) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.fenlatra.lite.download.DownloadClient");
					if (record != null) {
						data.writeInt(1);
						record.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Code 4 reaches onDownloadCompleted on the receiver.
					this.remote.transact(4, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public final void onDownloadFailed(DownloadRecord record) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.fenlatra.lite.download.DownloadClient");
					if (record != null) {
						data.writeInt(1);
						record.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Code 5 reaches onDownloadFailed on the receiver.
					this.remote.transact(5, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public final void onDownloadCancelled(DownloadRecord record) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.fenlatra.lite.download.DownloadClient");
					if (record != null) {
						data.writeInt(1);
						record.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Code 6 reaches onDownloadCancelled; any new callback needs a new code here
					// and a matching case in onTransact.
					this.remote.transact(6, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
