/*
 * Binder interface a client uses to register itself with ModeSetService and to stop its ping loop.
 * Proxy2 writes the interface token and any arguments into a Parcel and sends code 1 for
 * registerClient or code 2 for stopUpdates. Stub.onTransact checks the token, reads the arguments
 * back in the same order and calls the implementation, which ModeClientBinder supplies.
 * asInterface returns the local object when the binder lives in this process and a Proxy2
 * otherwise.
 */
package com.baidu.shucheng91.setting.settingservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ModeService extends IInterface {
	void registerClient(ModeClient client) throws RemoteException;

	void stopUpdates() throws RemoteException;

	public abstract class Stub extends Binder implements
			ModeService {
		private static final class Proxy2 implements
				ModeService {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			public final IBinder asBinder() {
				return this.remote;
			}

			public final void registerClient(ModeClient client)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.baidu.shucheng91.setting.settingservice.ModeService");
					// A null client is sent as a null binder and read back as null, so registering
					// null clears the service's client.
					_data.writeStrongBinder(client != null ? client.asBinder()
							: null);
					this.remote.transact(1, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public final void stopUpdates() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.baidu.shucheng91.setting.settingservice.ModeService");
					this.remote.transact(2, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		public static ModeService asInterface(IBinder obj) {
			ModeService _result;
			if (obj == null) {
				_result = null;
			} else {
				IInterface iin = obj
						.queryLocalInterface("com.baidu.shucheng91.setting.settingservice.ModeService");
				// The descriptor must equal the one the Stub constructor attaches, or even a local
				// binder gets wrapped in a proxy.
				if ((iin == null) || (!(iin instanceof ModeService)))
					_result = new Proxy2(obj);
				else
					_result = (ModeService) iin;
			}
			return _result;
		}

		public Stub() {
			attachInterface(this, "com.baidu.shucheng91.setting.settingservice.ModeService");
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result = true;
			switch (code) {
			case 1:
				data.enforceInterface("com.baidu.shucheng91.setting.settingservice.ModeService");
				// Read in the order Proxy2 wrote them: the token first, then the client binder.
				IBinder clientBinder = data.readStrongBinder();
				ModeClient client;
				if (clientBinder == null) {
					client = null;
				} else {
					IInterface iin = clientBinder
							.queryLocalInterface("com.baidu.shucheng91.setting.settingservice.ModeClient");
					// A client from another process has no local interface, so it is wrapped in
					// ModeClient.Stub.Proxy2 and each ping crosses the binder.
					if ((iin == null) || (!(iin instanceof ModeClient)))
						client = new ModeClient.Stub.Proxy2(clientBinder);
					else
						client = (ModeClient) iin;
				}
				registerClient(client);
				reply.writeNoException();
				break;
			
			case 2:
				data.enforceInterface("com.baidu.shucheng91.setting.settingservice.ModeService");
				stopUpdates();
				reply.writeNoException();
				break;
			case 1598968902:
				reply.writeString("com.baidu.shucheng91.setting.settingservice.ModeService");
				break;
			default:
				result = super.onTransact(code, data, reply, flags);
			}
			return result;
		}
	}
}
