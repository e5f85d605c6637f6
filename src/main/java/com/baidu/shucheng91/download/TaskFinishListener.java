/*
 * Handles the end of a download session for the service. On success the temp file is renamed to
 * the task's path, and a path with no extension gets a new name built from the engine's file name.
 * The task is then saved with state 2, removed from the service's task list, reported to the
 * client and to the task itself, and the next queued task is started. Failed sessions go to
 * handleTaskError instead.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;
import com.nd.net.download.DownloadEngine;

import java.io.File;

final class TaskFinishListener
    implements DownloadCallbacks.FinishCallback
{
	final DownloadManagerService service;
	
    TaskFinishListener(DownloadManagerService downloadservice)
    {
    	service = downloadservice;
    }

    /**
     * Runs once per finished session. An errorCode of 0 means success, and any other code goes to
     * handleTaskError. The session is released in every case, even when no task matches.
     */
    @Override
    public final void onFinish(int sessionId, int errorCode)
    {
        // sessionTasks is the static map that TaskErrorListener also reads. A session with no
        // entry skips straight to the release at the end.
        DownloadData downloaddata = DownloadManagerService.sessionTasks.get(sessionId);
        File file;
        if(downloaddata != null)
        {
            if(errorCode != 0)
            {
                DownloadManagerService.handleTaskError(service, downloaddata, errorCode, sessionId);
            } else
            {
                // The download was written to the path plus ".temp", so renaming that file
                // produces the final file.
                String path = downloaddata.getPath();
                file = new File(downloaddata.getPath());
                (new File((new StringBuilder()).append(downloaddata.getPath()).append(".temp").toString())).renameTo(file);
                // Worked cases: "/a/b/book" has no dot and "/a.b/book" has its dot before the last
                // separator, so both get a new name; "/a/book.txt" keeps its name.
                int dotIndex = path.lastIndexOf(".");
                int separatorIndex = path.lastIndexOf(File.separator);
                // The saved file has no extension yet, so its name is rebuilt from the finished session
                if(dotIndex <= 0 || separatorIndex > dotIndex)
                {
                    DownloadEngine.getInstance();
                    String newPath = DownloadFileNames.buildFileName(downloaddata, DownloadEngine.getFileName(sessionId));
                    file.renameTo(new File(newPath));
                    // The database record and the task object both take newPath, so they match the
                    // renamed file.
                    DownloadDatabase.updatePath(ApplicationInit.appContext, downloaddata.getType(), downloaddata.getId(), newPath);
                    downloaddata.setPath(newPath);
                }
                // State 2 is saved before the task leaves the list.
                downloaddata.setState(2);
                DownloadDatabase.saveTask(ApplicationInit.appContext, downloaddata);
                // Removal follows the save, so the stored record already has state 2 when the task
                // leaves the in-memory list.
                service.taskList.remove(downloaddata);
                if(service.client != null)
                {
                    // Client failures are only logged, so onDownloadFinished and the next task
                    // still run.
                    try
                    {
                        service.client.startTask(downloaddata.getType(), downloaddata.getId());
                    }
                    catch (Exception exception)
                    {
                    	ErrorLogger.error(exception);
                    }
                }
                downloaddata.onDownloadFinished();
                Context context = ApplicationInit.appContext;
                // The finished task is already out of the list when the next one is chosen.
                DownloadManagerService.startNextTask(context, service.taskList, service.notifier);
            }
        }
        DownloadEngine.getInstance().releaseSession(sessionId);
    }
}
