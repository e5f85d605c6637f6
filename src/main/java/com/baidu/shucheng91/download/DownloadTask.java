/*
 * Runs one blocking HTTP download for each start call. The bytes go to a temp file beside the save
 * path, and on success that file is renamed over any file already there. The constructor fixes the
 * save path once. start creates a session and publishes it under the object lock, so cancel can
 * stop it from another thread. cancel also sets a volatile flag, which start checks before the
 * transfer and again after it. A cancel that lands during the transfer therefore still makes start
 * return false and delete the temp file.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.network.http.HttpSession;

import java.io.File;

/**
 * Downloads one file on the calling thread into a folder (relative to the app's storage root)
 * under a given name. The file is written as "&lt;name&gt;.temp" and renamed when complete, so a
 * cancelled or failed download leaves no file of that name.
 */
public final class DownloadTask {
    private final Context context;
    private final String url;
    private final String savePath;
    private HttpSession session;
    private volatile boolean cancelled;

    public DownloadTask(Context context, String url, String folder, String fileName) {
        this.context = context;
        this.url = url;
        // When FileResolver gives no path for the folder, the folder string itself is used as the
        // directory.
        String dir = FileResolver.resolvePath(folder);
        if (dir == null) {
            dir = folder;
        }
        this.savePath = new File(dir, fileName).getAbsolutePath();
    }

    /** Downloads the file; true when it arrived completely. Blocks until then. */
    public boolean start() {
        if (cancelled || url == null) {
            return false;
        }
        final File target = new File(savePath);
        final File temp = new File(savePath + ".temp");
        // The listener is an anonymous class, so it writes the outcome into a one-element array
        // that start reads after runToFile returns.
        final boolean[] ok = new boolean[1];
        HttpSession current = new HttpSession(0, url, ApplicationInit.userAgent, null, 15000, 30000, 1);
        // Publishing the session under the lock pairs with cancel and close, which read or clear
        // it under the same lock.
        synchronized (this) {
            session = current;
        }
        current.runToFile(temp.getAbsolutePath(), 0L, new HttpSession.Listener() {
            @Override
            public void onConnect(int sessionId, int status) {
            }

            @Override
            public void onHttpStatus(int sessionId, int httpStatus) {
            }

            @Override
            public void onProgress(int sessionId, int percent, long bytes, long total) {
            }

            @Override
            public void onFinish(int sessionId, int errorCode, Exception exception) {
                ok[0] = errorCode == 0;
            }
        });
        if (ok[0] && !cancelled) {
            // Any old file at the save path is removed before the rename, and the rename's result
            // becomes the return value.
            if (target.exists()) {
                target.delete();
            }
            ok[0] = temp.renameTo(target);
        } else {
            // A failed or cancelled transfer always discards the partial temp file, so nothing is
            // left under either name.
            temp.delete();
            ok[0] = false;
        }
        return ok[0];
    }

    /** Where the file is saved. */
    public String getSavePath() {
        return savePath;
    }

    /** Stops a running download; start then returns false. */
    public void cancel() {
        cancelled = true;
        synchronized (this) {
            if (session != null) {
                session.stop();
            }
        }
    }

    /** Drops what is left of an unfinished download. */
    public void close() {
        synchronized (this) {
            session = null;
        }
        new File(savePath + ".temp").delete();
    }
}
