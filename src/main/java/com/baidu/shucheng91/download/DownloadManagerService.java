/*
 * Runs the download queue. scheduleTask either starts a task when nothing is running or marks it
 * waiting, and each start records the task under its engine session. Engine events reach the
 * listeners registered on notifier in onCreate. On failure, handleTaskError records state 5, and
 * startNextTask then picks the first waiting task in list order. Every state change is written
 * through DownloadDatabase.saveTask, and taskList is locked while it is walked, so any other
 * thread that touches it must lock it too.
 */
package com.baidu.shucheng91.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookread.ndb.db.DownloadDatabase;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.DownloadCallbacks;
import com.nd.net.download.DownloadEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download service of the reader. Clients bind it (see {@link IDownloadService}), hand it
 * tasks ({@link DownloadData}) and register a {@link DownloadClient} to hear about them. One task
 * downloads at a time into "&lt;path&gt;.temp", which is renamed to the path when done; the
 * others wait in the queue. Each running task is keyed by its engine session in
 * {@link #sessionTasks}; the engine reports to {@link #notifier}.
 * <p>
 * Task states: 0 running, 1 paused, 2 done, 3 waiting, 4 starting, 5 failed.
 */
public class DownloadManagerService extends Service {
    /** Running tasks by engine session id. */
    public static final ConcurrentHashMap<Integer, DownloadData> sessionTasks = new ConcurrentHashMap<Integer, DownloadData>();

    /** All tasks this service knows, in the order they were added. */
    final List<DownloadData> taskList = new ArrayList<DownloadData>();
    /** The client told about task changes; null when none is registered. */
    DownloadClient client;
    /** The engine callbacks of every session this service starts. */
    DownloadCallbacks notifier;
    /** What a stop was asked for: 1 cancel, 2 stop to let another run, 3 pause; -1 none. */
    int pendingOp = -1;

    private DownloadServiceBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        notifier = new DownloadCallbacks();
        // All listeners share one DownloadCallbacks, and each receives this service so it can
        // reach taskList, client and pendingOp.
        notifier.addCallback(new ConnectStatusListener(this));
        notifier.addCallback(new ProgressListener(this));
        notifier.addCallback(new ByteProgressListener(this));
        notifier.addCallback(new HttpStatusListener(this));
        notifier.addCallback(new TaskErrorListener(this));
        notifier.addCallback(new MessageListener(this));
        notifier.addCallback(new TaskFinishListener(this));
        notifier.addCallback(new TaskStateListener(this));
        // Created once per service instance; onBind returns this same binder to every client.
        binder = new DownloadServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Dropping the client on unbind means no task callbacks are sent until a client registers
        // again.
        client = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // pendingOp is set to 3 before each stopSession so that the stop is recorded as a pause
        // rather than a cancel.
        synchronized (taskList) {
            for (DownloadData data : taskList) {
                // Both running (0) and starting (4) tasks have a live engine session.
                if (data.getState() == 0 || data.getState() == 4) {
                    pendingOp = 3;
                    DownloadEngine.stopSession(data.getSessionId(), notifier);
                }
            }
        }
        client = null;
        super.onDestroy();
    }

    /** The task with this id, or null. */
    static DownloadData findTaskById(String id, List<DownloadData> tasks) {
        // A null id or list gives null; the comparison uses getId, which falls back to the URL
        // when a task has no id.
        if (id == null || tasks == null) {
            return null;
        }
        // Locks the list itself, as the other helpers and onDestroy do; if ids repeat, the first
        // match in list order wins.
        synchronized (tasks) {
            for (DownloadData data : tasks) {
                if (id.equals(data.getId())) {
                    return data;
                }
            }
        }
        return null;
    }

    /** The first task waiting in the queue (state 3), or null. */
    static DownloadData findWaitingTask(List<DownloadData> tasks) {
        if (tasks == null) {
            return null;
        }
        synchronized (tasks) {
            for (DownloadData data : tasks) {
                // The list is in the order tasks were added, so the earliest-added waiting task
                // goes next.
                if (data.getState() == 3) {
                    return data;
                }
            }
        }
        return null;
    }

    private static boolean hasRunningTask(List<DownloadData> tasks, DownloadData except) {
        synchronized (tasks) {
            for (DownloadData data : tasks) {
                // except lets scheduleTask ignore the task being scheduled; startNextTask passes
                // null so that every task is checked.
                if (data != except && (data.getState() == 0 || data.getState() == 4)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a task, or queues it (state 3) while another task is downloading. A started task
     * resumes from its ".temp" file. isNew says the task has just been added.
     */
    static void scheduleTask(DownloadManagerService service, Context context, List<DownloadData> tasks,
            DownloadCallbacks notifier, DownloadData data, boolean isNew) {
        if (data == null) {
            return;
        }
        // For a task that is already running or starting a second call does nothing, so repeated
        // resumes never open a second session.
        if (data.getState() == 0 || data.getState() == 4) {
            return;
        }
        if (hasRunningTask(tasks, data)) {
            // The waiting state is saved so the database records that the task is queued.
            data.setState(3);
            DownloadDatabase.saveTask(ApplicationInit.appContext, data);
            return;
        }
        start(data, notifier, context);
        // A newly added task gets no resumeTask callback; only a task started again, with isNew
        // false, tells the client it resumed. A client exception is logged and does not undo the
        // start.
        if (!isNew && service != null && service.client != null) {
            try {
                service.client.resumeTask(data.getType(), data.getId());
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }
    }

    private static void start(DownloadData data, DownloadCallbacks notifier, Context context) {
        String path = data.getPath();
        // Without a path, the default path is stored back on the task, so later steps such as the
        // rename use the same path.
        if (path == null || path.length() == 0) {
            path = data.getDefaultPath();
            data.setPath(path);
        }
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The download goes to a ".temp" sibling, so "/x/book.epub" downloads into
        // "/x/book.epub.temp".
        File temp = new File(path + ".temp");
        // State 4 is saved before the engine starts, so hasRunningTask already counts this task as
        // running.
        data.setState(4);
        DownloadDatabase.saveTask(ApplicationInit.appContext, data);
        // The offset is the size of a partial temp file, so 1000 bytes written earlier give 1000
        // and no file gives 0; it is set on the engine just before the session starts.
        DownloadEngine.setOffset(temp.isFile() ? temp.length() : 0L);
        int sessionId = DownloadEngine.startDownload(data.getUrl(), temp.getAbsolutePath(), false, null, notifier,
                context);
        data.setSessionId(sessionId);
        // Engine callbacks use the session id as the key to find the task.
        sessionTasks.put(Integer.valueOf(sessionId), data);
    }

    /** Starts the next waiting task, unless one is already downloading. */
    static void startNextTask(Context context, List<DownloadData> tasks, DownloadCallbacks notifier) {
        // Only one download runs at a time, so nothing starts while a task is running or starting.
        if (tasks == null || hasRunningTask(tasks, null)) {
            return;
        }
        DownloadData next = findWaitingTask(tasks);
        if (next != null) {
            start(next, notifier, context);
        }
    }

    /**
     * Marks a task failed (state 5), keeps its partial file for a later resume, tells the client
     * it stopped and starts the next waiting task.
     */
    static void handleTaskError(DownloadManagerService service, DownloadData data, int errorCode, int sessionId) {
        // The session is removed before the null check, so a failed session never stays registered
        // even when its task is unknown.
        sessionTasks.remove(Integer.valueOf(sessionId));
        if (data == null) {
            return;
        }
        ErrorLogger.info("download failed: id=" + data.getId() + ", error=" + errorCode);
        data.setState(5);
        DownloadDatabase.saveTask(ApplicationInit.appContext, data);
        if (service != null) {
            if (service.client != null) {
                try {
                    // The client hears a failure as pauseTask, because DownloadClient has no
                    // separate failure call.
                    service.client.pauseTask(data.getType(), data.getId());
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
            }
            // Uses the service's own list and notifier so the next task reports to the same
            // listeners.
            startNextTask(ApplicationInit.appContext, service.taskList, service.notifier);
        }
    }
}
