/*
 * Connects the controller to the service: on connect it wraps the binder as a DownloadServer,
 * stores it in owner.service and registers owner.clientStub for callbacks, printing any
 * RemoteException that registration throws.
 */
package com.fenlatra.lite.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class DownloadServiceConnection implements ServiceConnection {
	
	final DownloadController owner;
	
	DownloadServiceConnection(DownloadController owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		try {
			owner.service = DownloadServer.Stub.asInterface(service);
			owner.service.registerCallback(owner.clientStub);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		
	}
}
