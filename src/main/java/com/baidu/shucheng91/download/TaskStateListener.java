/*
 * Finishes the operation that asked DownloadEngine to stop a session. The session's task is looked
 * up in sessionTasks, and the service's pendingOp, set before the stop, chooses the follow-up.
 * Value 1 starts the next task and removes this one with its database row and .temp file. Value 2
 * sets state 3 and starts a waiting task. Value 3 sets state 1 and starts the next task.
 * Afterwards the session mapping is removed and pendingOp is reset to -1; an unmapped session
 * leaves both unchanged.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;
import com.nd.net.download.DownloadEngine;

import java.io.File;

final class TaskStateListener
    implements DownloadCallbacks.StopCallback
{
	final DownloadManagerService service;
	
    TaskStateListener(DownloadManagerService downloadservice)
    {
    	service = downloadservice;
    }

    @Override
    public final void onStop(int i)
    {
    	DownloadData downloaddata;
        downloaddata = DownloadManagerService.sessionTasks.get(i);
        if(downloaddata != null)
        {
        	try
        	{
        		// pendingOp holds the operation that requested the stop
        		switch(service.pendingOp)
        		{
        		case 1:
        			Context context = ApplicationInit.appContext;
        			// The next task is started before this one is removed from taskList.
        			DownloadManagerService.startNextTask(context, service.taskList, service.notifier);
        			service.taskList.remove(downloaddata);
        			DownloadDatabase.deleteTask(ApplicationInit.appContext, downloaddata.getType(), downloaddata.getId(), downloaddata.getPath());
        			(new File((new StringBuilder()).append(downloaddata.getPath()).append(".temp").toString())).delete();
        			if(service.client != null)
        				service.client.startTask(downloaddata.getType(), downloaddata.getId());
        			break;

        		case 2:
        			downloaddata.setState(3);
        			DownloadDatabase.saveTask(ApplicationInit.appContext, downloaddata);
        			if(service.client != null)
        				service.client.cancelTask(downloaddata.getType(), downloaddata.getId());
        			// The waiting task restarts with the offset reset to 0, writing into its path
        			// plus ".temp", and its new session id is mapped so that later callbacks find
        			// it.
        			DownloadData data = DownloadManagerService.findWaitingTask(service.taskList);
        			if(data != null)
        			{
        				DownloadEngine.getInstance();
        				DownloadEngine.setOffset(0L);
        				DownloadEngine.getInstance();
        				data.setSessionId(DownloadEngine.startDownload(data.getUrl(), (new StringBuilder()).append(data.getPath()).append(".temp").toString(), false, null, service.notifier, ApplicationInit.appContext));
        				DownloadManagerService.sessionTasks.put(data.getSessionId(), data);
        			}
        			break;

        		case 3:
        			downloaddata.setState(1);
        			DownloadDatabase.saveTask(ApplicationInit.appContext, downloaddata);
        			if(service.client != null)
        				service.client.pauseTask(downloaddata.getType(), downloaddata.getId());
        			context = ApplicationInit.appContext;
        			DownloadManagerService.startNextTask(context, service.taskList, service.notifier);
        			break;
        		}
        	}
        	catch(Exception exception)
        	{
        		// Failures, including client RemoteExceptions, are logged so that the cleanup
        		// below still runs.
        		ErrorLogger.error(exception);
        	}
        	// A pendingOp value matching no case skips the switch but still gets this cleanup.
        	DownloadManagerService.sessionTasks.remove(Integer.valueOf(i));
        	service.pendingOp = -1;
        }
    }
}
