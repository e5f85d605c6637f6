/*
 * Service connection used by DownloadNdAction that enqueues its DownloadData with the download
 * service once bound. A RemoteException is logged rather than rethrown, leaving the data unqueued.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.RemoteException;

import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class DownloadServiceTask extends DownloadServiceConnection {

	final DownloadNdAction action;
	
	private final DownloadData data;
	
	DownloadServiceTask(DownloadNdAction action, DownloadData data) {
		super();
		this.action = action;
		this.data = data;
	}

	@Override
	public final void onConnected() {
		try {
			getService().enqueue(data);
		} catch (RemoteException e) {
			ErrorLogger.logError(e);
		}
	}
	
}
