/*
 * Relays byte-level progress from the download engine: the session id is mapped to its task
 * through DownloadManagerService.sessionTasks, and the task's downloaded and total sizes are
 * stored as decimal strings. The registered client, if any, is then sent the same two numbers; for
 * example 512 and 2048 are stored as "512" and "2048".
 */
package com.baidu.shucheng91.download;

import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;

final class ByteProgressListener
    implements DownloadCallbacks.ByteProgressCallback
{
	final DownloadManagerService service;
	
    ByteProgressListener(DownloadManagerService downloadservice)
    {
    	service = downloadservice;
    }

    @Override
    public final void onByteProgress(int i, long l, long l1)
    {
        DownloadData downloaddata = DownloadManagerService.sessionTasks.get(i);
        if(downloaddata != null)
        {
            downloaddata.setDownloadedSize(Long.toString(l));
            downloaddata.setTotalSize(Long.toString(l1));
            if(service.client != null)
                try
                {
                    // Client failures are logged and swallowed, so the engine callback never
                    // throws.
                    service.client.updateTaskProgress(downloaddata.getType(), downloaddata.getId(), l, l1);
                }
                catch (Exception exception)
                {
                	ErrorLogger.error(exception);
                }
        }
    }
}
