/*
 * Routes error callbacks from the download engine to the service. It looks up the task by session
 * id in the service's static sessionTasks map and passes it to handleTaskError together with the
 * error code and session id.
 */
package com.baidu.shucheng91.download;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;

final class TaskErrorListener
    implements DownloadCallbacks.ErrorCallback
{
	/**
	 * The service whose error handling receives each failure; fixed at construction.
	 */
	final DownloadManagerService service;
	
    TaskErrorListener(DownloadManagerService downloadservice)
    {
    	service = downloadservice;
    }

    /**
     * The task found may be null, and it is passed on unchecked. The exception is logged after the
     * error has been handled.
     */
    @Override
    public final void onError(int sessionId, int errorCode, Exception exception)
    {
        DownloadData downloaddata = DownloadManagerService.sessionTasks.get(sessionId);
        DownloadManagerService.handleTaskError(service, downloaddata, errorCode, sessionId);
        ErrorLogger.error(exception);
    }
}
