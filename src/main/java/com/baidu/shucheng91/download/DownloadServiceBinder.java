/*
 * Implements the download service's binder methods over the service's shared taskList, notifier
 * and registered client. Tasks are found by id with findTaskById and started or restarted through
 * scheduleTask. To stop a running session, pendingOp is set first and DownloadEngine.stopSession
 * is then called; the stop callback reads pendingOp to finish the cancel or pause. Client
 * notifications are skipped when no client is registered.
 */
package com.baidu.shucheng91.download;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadEngine;

import java.io.File;

final class DownloadServiceBinder extends IDownloadService.ServiceStub {
    final DownloadManagerService service;
    
    DownloadServiceBinder(DownloadManagerService downloadservice) {
        super();
        service = downloadservice;
    }

    @Override
    public final boolean hasTask(String s) {
        // Returns true only for a task whose state is 0, 1, 3 or 4 and whose name equals s: a
        // state-3 task named "a" matches hasTask("a"), while a state -1 task does not. A null
        // taskList gives false.
        boolean flag;
        if (service.taskList == null)
            flag = false;
        else
        	for (int i = 0; i < service.taskList.size(); i++)
        		if ((service.taskList.get(i).getState() == 0 || service.taskList.get(i).getState() == 4 || service.taskList.get(i).getState() == 1 || service.taskList.get(i).getState() == 3) && service.taskList.get(i).getName().equals(s))
        			return true;
        flag = false;
        return flag;
    }

    @Override
    public final void registerCallback(DownloadClient downloadclient) {
        // Replaces any earlier client; passing null turns off every client notification, because
        // each caller checks for null first.
        service.client = downloadclient;
    }

    @Override
    public final void resumeTask(int i, String s)	throws RemoteException {
        DownloadData downloaddata = DownloadManagerService.findTaskById(s, service.taskList);
        if (downloaddata != null) {
            // pendingOp is set before stopSession so that the stop callback, which reads it,
            // handles this stop as operation 3.
            service.pendingOp = 3;
            DownloadEngine.getInstance();
            DownloadEngine.stopSession(downloaddata.getSessionId(), service.notifier);
            // The task is also marked state 1, saved and reported to the client through pauseTask
            // here, without waiting for the stop callback.
            downloaddata.setState(1);
            DownloadDatabase.saveTask(ApplicationInit.appContext, downloaddata);
            if (service.client != null)
                service.client.pauseTask(downloaddata.getType(), downloaddata.getId());
        }
    }

    @Override
    public final void updateTask(int i, String s, String s1, String s2) {
        DownloadManagerService downloadservice = service;
        DownloadData data = DownloadManagerService.findTaskById(s, service.taskList);
        Context context = ApplicationInit.appContext;
        // Reschedules the task found by id s, passing false as scheduleTask's last argument where
        // addTask passes true.
        DownloadManagerService.scheduleTask(downloadservice, context, service.taskList, service.notifier, data, false);
    }

    @Override
    public final void queueTask(int i, String s) {
        ErrorLogger.getInstance().error("notifyWaitTask");
        DownloadManagerService downloadservice = service;
        DownloadData data = DownloadManagerService.findTaskById(s, service.taskList);
        Context context = ApplicationInit.appContext;
        DownloadManagerService.scheduleTask(downloadservice, context, service.taskList, service.notifier, data, false);
    }

    @Override
    public final void cancelTask(int i, String s)	throws RemoteException {
        DownloadData downloaddata = DownloadManagerService.findTaskById(s, service.taskList);
        if (downloaddata != null)
            if (downloaddata.getState() == 0) {
                service.pendingOp = 1;
                DownloadEngine.getInstance();
                DownloadEngine.stopSession(downloaddata.getSessionId(), service.notifier);
            } else {
                service.taskList.remove(downloaddata);
                DownloadDatabase.deleteTask(ApplicationInit.appContext, downloaddata.getType(), downloaddata.getId(), downloaddata.getPath());
                (new File((new StringBuilder()).append(downloaddata.getPath()).append(".temp").toString())).delete();
                if (service.client != null)
                    service.client.startTask(downloaddata.getType(), downloaddata.getId());
            }
    }

    @Override
    public final void addTask(IDownloadData idownloaddata) {
        // Holding the taskList lock serialises concurrent addTask calls, so the lookup and the
        // later append cannot interleave for the same id. A null argument does nothing.
        synchronized (service.taskList) {
            if (idownloaddata != null) {
                DownloadData downloaddata = (DownloadData)idownloaddata;
                DownloadManagerService downloadservice;
                // A task already known by its id is only rescheduled and is not appended again.
                if (DownloadManagerService.findTaskById(downloaddata.getId(), service.taskList) != null) {
                    downloadservice = service;
                    Context context = ApplicationInit.appContext;
                    DownloadManagerService.scheduleTask(downloadservice, context, service.taskList, service.notifier, downloaddata, true);
                } else {
                    String s = downloaddata.getPath();
                    // An empty or null path is replaced by the task's default path before anything
                    // is stored.
                    if (TextUtils.isEmpty(s)) {
                        s = downloaddata.getDefaultPath();
                        downloaddata.setPath(s);
                    }
                    // For state -1, any stored row for this type and id is deleted first. A fresh
                    // row is then inserted with "0", "3" and the current time in milliseconds as a
                    // string.
                    if (downloaddata.getState() == -1) {
                        ErrorLogger.info((new StringBuilder()).append("addTask where type=").append(downloaddata.getType()).append(",id=").append(downloaddata.getId()).toString());
                        DownloadDatabase.deleteTask(ApplicationInit.appContext, downloaddata.getType(), downloaddata.getId(), downloaddata.getPath());
                        Context context2 = ApplicationInit.appContext;
                        int i = downloaddata.getType();
                        String s2 = downloaddata.getId();
                        String s3 = downloaddata.getUrl();
                        String s4 = (new StringBuilder()).append(System.currentTimeMillis()).toString();
                        DownloadDatabase.insertTask(context2, i, s2, s, s3, "0", "3", s4, downloaddata.getTitle(), downloaddata.getName(), downloaddata.getExtraInfo(), downloaddata.getExtraData());
                    }
                    downloadservice = service;
                    Context context1 = ApplicationInit.appContext;
                    // The task is scheduled before it is appended to taskList.
                    DownloadManagerService.scheduleTask(downloadservice, context1, service.taskList, service.notifier, downloaddata, true);
                    service.taskList.add(downloaddata);
                }
            }
        }
    }

}
