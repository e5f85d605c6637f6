/*
 * Service connection that hands one DownloadData to the download service as soon as the binding
 * completes. A RemoteException from enqueue is only logged, so the download then stays unqueued.
 */
package com.baidu.shucheng91.zone.ndaction;

import android.os.RemoteException;

import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.download.DownloadServiceConnection;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class DownloadBindTask extends DownloadServiceConnection {

	final DownloadConfirmListener2 outer;
	
	private final DownloadData data;
	
	DownloadBindTask(DownloadConfirmListener2 outer, DownloadData data) {
		super();
		this.outer = outer;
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
