/*
 * Logs every HTTP status the engine reports for a session and passes 4xx and 5xx statuses to
 * DownloadManagerService.handleTaskError, with code 5 and the session id.
 */
package com.baidu.shucheng91.download;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;

final class HttpStatusListener
    implements DownloadCallbacks.HttpStatusCallback
{
	final DownloadManagerService service;
	
    HttpStatusListener(DownloadManagerService service)
    {
    	this.service = service;
    }

    @Override
    public final void onHttpStatus(int i, int j)
    {
    	ErrorLogger.error((new StringBuilder()).append("sessionId").append(i).append(", httpStatus=").append(j).toString());
        // Client and server errors (4xx, 5xx) fail the task
        if(j / 100 == 4 || j / 100 == 5)
        {
            // Reached when j / 100 is 4 or 5: 404 / 100 = 4 and 503 / 100 = 5, while 302 gives 3
            // and is only logged.
            DownloadData downloaddata = DownloadManagerService.sessionTasks.get(i);
            DownloadManagerService.handleTaskError(service, downloaddata, 5, i);
        }
    }
}
