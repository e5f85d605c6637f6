/*
 * Binder interface through which a viewer client is told about page, path, offset, file-list,
 * status and progress changes. Stub is the receiving side: onTransact checks the interface token,
 * reads the single argument for the transaction code, and calls the matching abstract method.
 * Proxy2 is the sending side over a remote IBinder, writing the token and argument and transacting
 * with the same code. Codes are 1 page, 2 path, 3 offset, 4 status, 5 progress and 6 file list,
 * which differs from the declaration order, so both sides must change together.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVipImageClient extends IInterface
{
	void onPageChanged(int page) throws RemoteException;
	void onPathChanged(String path) throws RemoteException;
	void onOffsetChanged(int offset) throws RemoteException;
	void onFileListChanged(String strList) throws RemoteException;
	void onStatusChanged(int status) throws RemoteException;
	void onProgressChanged(int percent) throws RemoteException;
	
	abstract class Stub extends Binder implements IVipImageClient {
		/**
		 * Written as the interface token by every Proxy2 call and checked by enforceInterface in
		 * onTransact, so both ends must use the same string.
		 */
		private static final String DECRIPTOR = "com.baidu.shucheng91.bookread.vipimage.Client";

		public Stub() {
			// Registers this object under the descriptor, so a lookup in the same process can get
			// the local object instead of a proxy.
			this.attachInterface(this, DECRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) 
			{
				// Answers the framework's descriptor query without checking a token.
				case INTERFACE_TRANSACTION:
					reply.writeString(DECRIPTOR);
					return true;
					
				case 1: 
					{
						data.enforceInterface(DECRIPTOR);
						
						this.onPageChanged(data.readInt());
						
						// Marks a successful call; Proxy2's readException consumes this marker.
						reply.writeNoException();
					}
					return true;
					
				case 2: 
					{
						data.enforceInterface(DECRIPTOR);
						
						this.onPathChanged(data.readString());
						
						reply.writeNoException();
					}
					return true;
					
				case 3: 
					{
						data.enforceInterface(DECRIPTOR);
						
						this.onOffsetChanged(data.readInt());
						
						reply.writeNoException();
					}
					return true;
					
				case 4: 
					{
						data.enforceInterface(DECRIPTOR);
						
						// Code 4 carries status although onFileListChanged is declared earlier;
						// file lists use code 6.
						this.onStatusChanged(data.readInt());
						
						reply.writeNoException();
					}
					return true;
					
				case 5: 
					{
						data.enforceInterface(DECRIPTOR);
						
						this.onProgressChanged(data.readInt());
						
						reply.writeNoException();
					}
					return true;
					
				case 6: 
					{
						data.enforceInterface(DECRIPTOR);
						
						this.onFileListChanged(data.readString());
						
						reply.writeNoException();
					}
					return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Each method obtains a request parcel and a reply parcel, then writes the token followed
		 * by the argument and transacts. It rethrows any exception the remote side reported and
		 * recycles both parcels in finally, even when the call fails.
		 */
		static final class Proxy2 implements IVipImageClient {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public void onPageChanged(int page) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DECRIPTOR);
					_data.writeInt(page);
					// Flags 0 make this a blocking two-way call that waits for the reply parcel.
					remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onPathChanged(String path) throws RemoteException
			{
				
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DECRIPTOR);
					_data.writeString(path);
					remote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void onOffsetChanged(int offset) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DECRIPTOR);
					_data.writeInt(offset);
					remote.transact(3, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void onStatusChanged(int status) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DECRIPTOR);
					_data.writeInt(status);
					remote.transact(4, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onProgressChanged(int percent) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DECRIPTOR);
					_data.writeInt(percent);
					remote.transact(5, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			
			@Override
			public void onFileListChanged(String fileList)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DECRIPTOR);
					_data.writeString(fileList);
					remote.transact(6, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
