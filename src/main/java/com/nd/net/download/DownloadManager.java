/*
 * A singleton starts GET requests by id: each call builds a fresh HttpSession from the current
 * settings and queues it on a cached thread pool. Its steps are forwarded to the given
 * SessionListeners on the worker thread. Settings are read when a session is built, so a change
 * affects only later requests. Sessions are not kept after they are queued.
 */
package com.nd.net.download;

import android.content.Context;

import com.nd.network.http.HttpSession;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs resource downloads (to a file or into memory) on worker threads and reports them to the
 * request's {@link SessionListeners}. The timeout, connect timeout and retry count are shared
 * settings that callers set before each request.
 */
public final class DownloadManager {
    /** Request mode: a plain GET. */
    public static final int MODE_GET = 0;

    private static final DownloadManager INSTANCE = new DownloadManager();
    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(100000);

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Defaults: 30 s read, 15 s connect, one retry, so two connect attempts at most.
     */
    private volatile int timeout = 30000;
    private volatile int connectTimeout = 15000;
    private volatile int retryCount = 1;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        // Zero or negative values are ignored and the previous timeout stays.
        if (timeout > 0) {
            this.timeout = timeout;
        }
    }

    /** Connect timeout in milliseconds. */
    public void setRequestConfig(int connectTimeout) {
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    /** Number of extra connect attempts. */
    public void setRequestOptions(int retryCount) {
        // A negative count becomes 0, meaning a single attempt.
        this.retryCount = Math.max(0, retryCount);
    }

    /**
     * Downloads url into the file at path. Without overwrite an existing file is kept and the
     * request ends at once with success.
     */
    public int downloadFile(String url, final String path, boolean overwrite, int mode, final SessionListeners listeners,
            Context context) {
        final HttpSession session = newSession(url);
        // Example: overwrite false and a 10-byte file at path means no connection, and success is
        // still reported from a worker thread; an empty file, a missing one or overwrite true
        // downloads again from byte 0.
        if (!overwrite && path != null && new java.io.File(path).isFile() && new java.io.File(path).length() > 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listeners.fireEnd(session.getSessionId(), 0, null);
                }
            });
            return session.getSessionId();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Offset 0 sends no Range header, so the file is rewritten from the start.
                session.runToFile(path, 0L, toListener(listeners));
            }
        });
        return session.getSessionId();
    }

    /** Downloads url into result. */
    public int downloadBytes(String url, final ByteResult result, int mode, final SessionListeners listeners,
            Context context) {
        final HttpSession session = newSession(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // result gets the body only when the run succeeds; on any failure it is left
                // untouched.
                session.runToBuffer(result, toListener(listeners));
            }
        });
        return session.getSessionId();
    }

    private HttpSession newSession(String url) {
        return new HttpSession(NEXT_SESSION.getAndIncrement(), url, null, null, connectTimeout, timeout, retryCount);
    }

    private static HttpSession.Listener toListener(final SessionListeners listeners) {
        return new HttpSession.Listener() {
            @Override
            public void onConnect(int sessionId, int status) {
                listeners.fireConnect(sessionId, status);
            }

            @Override
            public void onHttpStatus(int sessionId, int httpStatus) {
                listeners.fireHttpStatus(sessionId, httpStatus);
            }

            @Override
            public void onProgress(int sessionId, int percent, long bytes, long total) {
                // Only the whole percent is forwarded; byte counts are dropped.
                listeners.fireProgress(sessionId, percent);
            }

            @Override
            public void onFinish(int sessionId, int errorCode, Exception exception) {
                listeners.fireEnd(sessionId, errorCode, exception);
            }
        };
    }
}
