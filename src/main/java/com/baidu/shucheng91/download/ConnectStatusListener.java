/*
 * Reacts to the engine's connection status for a session. Status 0 moves the mapped task to state
 * 0, persists it and tells the client through resumeTask. Any other status moves it to state 1,
 * persists "1" and shows a short network-failure toast. Sessions without a mapped task are only
 * logged.
 */
package com.baidu.shucheng91.download;

import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;
import com.melmemex.zhuishu.R;

final class ConnectStatusListener
    implements DownloadCallbacks.ConnectCallback
{
	final DownloadManagerService service;
	
    ConnectStatusListener(DownloadManagerService downloadservice)
    {
    	service = downloadservice;
    }

    @Override
    public final void onConnectStatus(int i, int j)
    {
    	ErrorLogger.info((new StringBuilder()).append("sessionId=").append(i).append(",connectStatus=").append(j).toString());
        DownloadData downloaddata = DownloadManagerService.sessionTasks.get(i);
        if(downloaddata != null)
        {
            if(j == 0)
            {
                downloaddata.setState(0);
                // The state is read back and written as its decimal string, here "0".
                DownloadDatabase.updateState(ApplicationInit.appContext, downloaddata.getType(), downloaddata.getId(), (new StringBuilder()).append(downloaddata.getState()).toString());
                if(service.client != null)
                    try
                    {
                        service.client.resumeTask(downloaddata.getType(), downloaddata.getId());
                    }
                    catch (Exception exception)
                    {
                    	ErrorLogger.error(exception);
                    }
                return;
            }
            // Every nonzero status takes this path, and the toast is shown whether or not a client
            // is registered; duration 0 is Toast.LENGTH_SHORT.
            downloaddata.setState(1);
            DownloadDatabase.updateState(ApplicationInit.appContext, downloaddata.getType(), downloaddata.getId(), "1");
            Toast.makeText(service.getBaseContext(), service.getText(R.string.common_message_netConnectFail), 0).show();
        }
    }
}
