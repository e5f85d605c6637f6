/*
 * Defines a one-call binder interface the service uses to ping its registered client. Proxy2 sends
 * ping as transaction code 1 carrying only the interface token. The abstract Stub, on the
 * receiving side, checks that token, runs its own ping and writes an empty success reply.
 * ModeService.Stub wraps a client binder from another process in Proxy2 directly, so both files
 * must use the same descriptor string.
 */
package com.baidu.shucheng91.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeClient extends IInterface {
	void ping() throws RemoteException;

	public static abstract class Stub extends Binder implements
			ModeClient {

		static final class Proxy2 implements ModeClient {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void ping() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.baidu.shucheng91.setting.settingservice.ModeClient");
					// Flags 0 make this a blocking call, and readException rethrows any exception
					// the client wrote into the reply.
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result = true;
			switch (code) {
			case 1:
				data.enforceInterface("com.baidu.shucheng91.setting.settingservice.ModeClient");
				ping();
				reply.writeNoException();
				break;
			// This code asks for the descriptor and is answered with the interface name, without a
			// token check.
			case 1598968902:
				reply.writeString("com.baidu.shucheng91.setting.settingservice.ModeClient");
				break;
			default:
				result = super.onTransact(code, data, reply, flags);
			}
			return result;
		}
	}
}
