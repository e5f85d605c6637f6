/*
 * A singleton runs requests by id: each call builds an HttpSession from the current static
 * settings, records it in a map and runs it on a cached thread pool. The session is dropped from
 * the map when the run returns, however it ends. The map is what lets stop reach a session, so
 * stopping an unknown or finished id does nothing. All steps reach the callbacks' adapter on the
 * worker thread.
 */
package com.nd.network.http;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's HTTP helper: runs GET requests on worker threads, into a file or into memory, and
 * reports each step to the request's {@link RequestCallbacks}. Timeouts and the retry count are
 * shared settings; callers set them before each request.
 */
public final class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();
    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(1);
    /**
     * Kept as a long but cast to int when a session is built, so values must stay within int
     * range.
     */
    private static volatile long connectTimeout = 15000L;
    private static volatile int readTimeout = 30000;
    /**
     * One retry by default, so two connect attempts.
     */
    private static volatile int retryCount = 1;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ConcurrentHashMap<Integer, HttpSession> sessions = new ConcurrentHashMap<Integer, HttpSession>();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /** Connect timeout in milliseconds. */
    public static void setConnectTimeout(long timeout) {
        if (timeout > 0) {
            connectTimeout = timeout;
        }
    }

    /** Read timeout in milliseconds. */
    public static void setReadTimeout(int timeout) {
        if (timeout > 0) {
            readTimeout = timeout;
        }
    }

    public static void setRetryCount(int count) {
        retryCount = Math.max(0, count);
    }

    /** Downloads url into the file at path; returns the session id. */
    public static int downloadToFile(String url, String userAgent, final String path, String cookies,
            final RequestCallbacks callbacks, Context context) {
        final HttpSession session = INSTANCE.newSession(url, userAgent, cookies);
        INSTANCE.submit(session, new Runnable() {
            @Override
            public void run() {
                // The adapter is obtained on the worker thread just before the run, once per
                // request.
                session.runToFile(path, 0L, callbacks.asSessionListener());
            }
        });
        return session.getSessionId();
    }

    /** Downloads url into target; returns the session id. */
    public static int downloadToBuffer(String url, String userAgent, final ResponseData target, String cookies,
            final RequestCallbacks callbacks, Context context) {
        final HttpSession session = INSTANCE.newSession(url, userAgent, cookies);
        INSTANCE.submit(session, new Runnable() {
            @Override
            public void run() {
                session.runToBuffer(target, callbacks.asSessionListener());
            }
        });
        return session.getSessionId();
    }

    /** Stops a running session; it ends with an error. */
    public static void stop(int sessionId) {
        HttpSession session = INSTANCE.sessions.get(Integer.valueOf(sessionId));
        if (session != null) {
            session.stop();
        }
    }

    private HttpSession newSession(String url, String userAgent, String cookies) {
        return new HttpSession(NEXT_SESSION.getAndIncrement(), url, userAgent, cookies, (int) connectTimeout,
                readTimeout, retryCount);
    }

    private void submit(final HttpSession session, final Runnable work) {
        // Put before execute, so stop works as soon as the id is returned, even before the worker
        // starts; the run then ends at once as stopped.
        sessions.put(Integer.valueOf(session.getSessionId()), session);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // finally removes the entry even when the run or a listener throws, so the map
                // holds only queued or running sessions.
                try {
                    work.run();
                } finally {
                    sessions.remove(Integer.valueOf(session.getSessionId()));
                }
            }
        });
    }
}
