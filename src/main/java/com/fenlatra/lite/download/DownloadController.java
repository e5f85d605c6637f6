/*
 * Client-side handle for the download service. start() launches DownloadService, and bind()
 * connects once. The connection then fills service and registers clientStub, after which
 * sendRecord forwards records to startDownload.
 */
package com.fenlatra.lite.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadController {
	
	Context context;
	DownloadServer service;
	private ServiceConnection connection = new DownloadServiceConnection(this);
	private AtomicBoolean bound;
	
	DownloadClient.DownloadClientStub clientStub;
	DownloadCallback callback;
	
	public DownloadController(Context context) {
		this.clientStub = new DownloadClientListener(this);
		
		this.context = context.getApplicationContext();
		this.bound = new AtomicBoolean(false);
	}
	
	public final void start() {
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}
	
	public final void bind() {
		// compareAndSet makes repeated bind() calls do nothing until unbind() runs.
		if (bound.compareAndSet(false, true)) {
			Intent intent = new Intent(context, DownloadService.class);
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}
	
	public final void unbind() {
		if (bound.compareAndSet(true, false)) {
			context.unbindService(connection);
		}
	}
	
	public final void sendRecord(DownloadRecord record) {
		try {
			// Before onServiceConnected sets service, or for a null record, the record is dropped.
			if (service != null && record != null) {
				service.startDownload(record);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/** Whether the service has connected, so sendRecord reaches it. */
	public final boolean isConnected() {
		return service != null;
	}

	public static interface DownloadCallback {
		
	}
}
