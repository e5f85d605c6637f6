/*
 * Runs one resumable download as an AsyncTask. getInstance reuses the current task until it
 * finishes or is cancelled, so all callers share it. doInBackground loops: it waits on the lock
 * while paused, then opens a new HttpSession that starts from the temp file's current length.
 * pauseDownload stops that session, and the loop starts again once resumeDownload clears the flag
 * and wakes the waiting worker. The paused flag, the session field and the lock are shared between
 * the calling thread and the worker thread.
 */
package com.baidu.shucheng91.download;

import android.os.AsyncTask;

import com.baidu.shucheng91.ApplicationInit;
import com.fenlatra.lite.download.DownloadRecord;
import com.nd.network.http.HttpSession;

import java.io.File;

/**
 * Downloads the speech-engine plugin in the background, one download at a time, with pause and
 * resume. The file is written to "&lt;path&gt;.tmp" and renamed when complete. Progress and the
 * end are reported on the main thread to the listener set with {@link #setListener}; the result
 * is the file size in bytes, or 0 on failure.
 */
public final class TtsDownloadTask extends AsyncTask<DownloadRecord, Integer, Integer> {
    /** Receives the task's progress; both naming families are called, each defaults to nothing. */
    public interface DownloadListener {
        default void onDownloadStart() {
        }

        default void onProgress(int downloaded, int total) {
        }

        default void onDownloadProgress(int downloaded, int total) {
        }

        default void onPaused() {
        }

        default void onResumed() {
        }

        default void onDownloadCancel() {
        }

        default void onComplete(int result) {
        }

        default void onDownloadComplete(int result) {
        }
    }

    /**
     * The one shared task. Only getInstance replaces it.
     */
    private static TtsDownloadTask instance;

    /**
     * Guards paused and session between the pause, resume and cancel calls and the worker's wait
     * loop.
     */
    private final Object lock = new Object();
    private volatile DownloadListener listener;
    private volatile boolean running;
    private volatile boolean paused;
    private HttpSession session;

    private TtsDownloadTask() {
    }

    /** The task in progress, or a new one when none is running. */
    public static synchronized TtsDownloadTask getInstance() {
        // An AsyncTask can be executed only once, so a finished or cancelled task is replaced with
        // a fresh one.
        if (instance == null || instance.getStatus() == AsyncTask.Status.FINISHED || instance.isCancelled()) {
            instance = new TtsDownloadTask();
        }
        return instance;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Stops the transfer; {@link #resumeDownload()} continues it where it stopped. */
    public void pauseDownload() {
        synchronized (lock) {
            // Pausing before onPreExecute, or pausing twice, does nothing and calls no listener.
            if (!running || paused) {
                return;
            }
            paused = true;
            if (session != null) {
                session.stop();
            }
        }
        DownloadListener l = listener;
        if (l != null) {
            l.onPaused();
        }
    }

    public void resumeDownload() {
        synchronized (lock) {
            if (!paused) {
                return;
            }
            paused = false;
            // Wakes the worker out of lock.wait at once. Its 500 ms timeout would also let it
            // notice the change on its own.
            lock.notifyAll();
        }
        DownloadListener l = listener;
        if (l != null) {
            l.onResumed();
        }
    }

    @Override
    protected void onPreExecute() {
        running = true;
        DownloadListener l = listener;
        if (l != null) {
            l.onDownloadStart();
        }
    }

    @Override
    protected Integer doInBackground(DownloadRecord... records) {
        if (records == null || records.length == 0 || records[0] == null) {
            return Integer.valueOf(0);
        }
        DownloadRecord record = records[0];
        String path = record.getFilePath();
        final File target = new File(path);
        final File temp = new File(path + ".tmp");
        // MIN_VALUE means no onFinish was reported. It is reset before each attempt, so the code
        // from a paused attempt is never reused.
        final int[] result = new int[] {Integer.MIN_VALUE};
        while (!isCancelled()) {
            synchronized (lock) {
                while (paused && !isCancelled()) {
                    try {
                        // The timed wait checks isCancelled again every half second, so a cancel
                        // ends the loop even without a notify.
                        lock.wait(500L);
                    } catch (InterruptedException e) {
                        // An interrupt counts as failure and leaves the temp file in place.
                        return Integer.valueOf(0);
                    }
                }
                if (isCancelled()) {
                    return Integer.valueOf(0);
                }
                // Created under the lock, so pauseDownload and onCancelled stop the session that
                // is currently running.
                session = new HttpSession(0, record.getUrl(), ApplicationInit.userAgent, null, 15000, 30000, 1);
            }
            result[0] = Integer.MIN_VALUE;
            // The start offset is the temp file's current length, or 0 when there is no temp file.
            // With 40000 bytes already on disk, the offset is 40000.
            session.runToFile(temp.getAbsolutePath(), temp.isFile() ? temp.length() : 0L, new HttpSession.Listener() {
                @Override
                public void onConnect(int sessionId, int status) {
                }

                @Override
                public void onHttpStatus(int sessionId, int httpStatus) {
                }

                @Override
                public void onProgress(int sessionId, int percent, long bytes, long total) {
                    publishProgress(Integer.valueOf((int) bytes), Integer.valueOf((int) total));
                }

                @Override
                public void onFinish(int sessionId, int errorCode, Exception exception) {
                    result[0] = errorCode;
                }
            });
            // A stop that happens while paused loops back to the wait. Any other result ends the
            // loop, including a stop when paused is false.
            if (result[0] == HttpSession.ERROR_STOPPED && paused) {
                continue;
            }
            break;
        }
        // Only error code 0 counts as success, so an attempt that never reported onFinish, still
        // MIN_VALUE, also returns 0.
        if (result[0] != 0 || isCancelled()) {
            return Integer.valueOf(0);
        }
        // An older file at the path is removed so the rename can take its place; a failed rename
        // returns 0.
        if (target.exists()) {
            target.delete();
        }
        if (!temp.renameTo(target)) {
            return Integer.valueOf(0);
        }
        return Integer.valueOf((int) target.length());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        DownloadListener l = listener;
        // Each publishProgress call carries exactly the downloaded and total byte counts, so any
        // other length is ignored. Both listener families receive the same pair.
        if (l != null && values.length == 2) {
            l.onProgress(values[0].intValue(), values[1].intValue());
            l.onDownloadProgress(values[0].intValue(), values[1].intValue());
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // running is cleared before the listeners are told, so a listener that calls isRunning
        // sees false.
        running = false;
        DownloadListener l = listener;
        if (l != null) {
            l.onComplete(result.intValue());
            l.onDownloadComplete(result.intValue());
        }
    }

    @Override
    protected void onCancelled() {
        // running is cleared here too, because the task's completion then goes through onCancelled
        // rather than onPostExecute.
        running = false;
        synchronized (lock) {
            if (session != null) {
                session.stop();
            }
            lock.notifyAll();
        }
        DownloadListener l = listener;
        if (l != null) {
            l.onDownloadCancel();
        }
    }
}
