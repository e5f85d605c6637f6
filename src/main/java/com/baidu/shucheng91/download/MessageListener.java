/*
 * Logs each text message the engine sends for a session and stores it on the mapped task with
 * setMessage; messages for unmapped sessions are only logged.
 */
package com.baidu.shucheng91.download;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;

final class MessageListener
    implements DownloadCallbacks.MessageCallback
{
	final DownloadManagerService service;
	
    MessageListener(DownloadManagerService downloadservice)
    {
    	service = downloadservice;
    }

    @Override
    public final void onMessage(int i, String s)
    {
    	ErrorLogger.info(s);
        DownloadData downloaddata = DownloadManagerService.sessionTasks.get(i);
        if(downloaddata != null)
            downloaddata.setMessage(s);
    }
}
