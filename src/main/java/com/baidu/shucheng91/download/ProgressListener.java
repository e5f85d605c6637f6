/*
 * Forwards the engine's per-session progress value to the client through setTaskLimit, but only
 * when a client is registered and the session maps to a task. Client failures are logged.
 */
package com.baidu.shucheng91.download;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;

final class ProgressListener
    implements DownloadCallbacks.ProgressCallback
{
	final DownloadManagerService service;
	
    ProgressListener(DownloadManagerService downloadservice)
    {
        service = downloadservice;
    }

    @Override
    public final void onProgress(int i, int j)
    {
        if(service.client != null)
        {
            DownloadData downloaddata = DownloadManagerService.sessionTasks.get(i);
            if(downloaddata != null)
                try
                {
                    // Only the upper end is capped: 1200 is sent as 1000, 450 is sent as is, and a
                    // negative value is passed unchanged.
                    service.client.setTaskLimit(downloaddata.getType(), downloaddata.getId(), j <= 1000 ? j : 1000);
                }
                catch (Exception exception)
                {
                	ErrorLogger.error(exception);
                }
        }
    }
}
