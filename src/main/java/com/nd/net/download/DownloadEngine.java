/*
 * A singleton runs resumable file downloads: startDownload settles the byte offset, registers a
 * session by id and runs it on a cached thread pool. The session's steps are turned into
 * DownloadCallbacks calls. The session map holds only sessions that have not ended, which lets
 * stopSession tell a running session from a finished one; the file-name map keeps entries until
 * releaseSession clears them. The pending offset is one static slot, so setOffset must come right
 * before the start it is meant for.
 */
package com.nd.net.download;

import android.content.Context;

import com.nd.network.http.HttpSession;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the long downloads of the download service, one worker thread each, and reports them to
 * a {@link DownloadCallbacks}. A download can resume: {@link #setOffset(long)} gives the byte
 * offset for the next {@link #startDownload}; an offset of -1 (the default) continues from the
 * length of the file already on disk. Stopping a session ends it with the stop callback.
 */
public final class DownloadEngine {
    private static final DownloadEngine INSTANCE = new DownloadEngine();
    /**
     * Ids start at 200000; the other helpers count from 100000 and from 1, so the ranges stay
     * apart until a counter climbs into the next.
     */
    private static final AtomicInteger NEXT_SESSION = new AtomicInteger(200000);
    private static volatile long nextOffset = -1L;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ConcurrentHashMap<Integer, HttpSession> sessions = new ConcurrentHashMap<Integer, HttpSession>();
    private final ConcurrentHashMap<Integer, String> fileNames = new ConcurrentHashMap<Integer, String>();

    private DownloadEngine() {
    }

    public static DownloadEngine getInstance() {
        return INSTANCE;
    }

    /** Byte offset at which the next started download resumes. */
    public static void setOffset(long offset) {
        nextOffset = offset;
    }

    /**
     * Starts downloading url into path. overwrite true starts from the beginning whatever the
     * offset. Returns the session id.
     */
    public static int startDownload(String url, final String path, boolean overwrite, String cookies,
            final DownloadCallbacks callbacks, Context context) {
        long offset = nextOffset;
        // Reset at once so an offset given to setOffset applies to a single start only.
        nextOffset = -1L;
        if (overwrite) {
            offset = 0L;
        } else if (offset < 0) {
            // Example: no pending offset and a 4096-byte partial file at path gives offset 4096,
            // so the session asks for bytes=4096-; a missing file or a directory gives 0, a full
            // download.
            File file = path == null ? null : new File(path);
            offset = file != null && file.isFile() ? file.length() : 0L;
        }
        final long start = offset;
        // Fixed 15 s connect and 30 s read timeouts and 2 retries, so at most three connect
        // attempts, independent of the other helpers' settings; no user agent is passed.
        final HttpSession session = new HttpSession(NEXT_SESSION.getAndIncrement(), url, null, cookies, 15000, 30000, 2);
        final Integer key = Integer.valueOf(session.getSessionId());
        // Registered before the task is queued, so stopSession finds the session even before its
        // worker starts; the run then ends at once as stopped.
        INSTANCE.sessions.put(key, session);
        INSTANCE.executor.execute(new Runnable() {
            @Override
            public void run() {
                session.runToFile(path, start, new HttpSession.Listener() {
                    @Override
                    public void onConnect(int sessionId, int status) {
                        if (callbacks != null) {
                            callbacks.connect(sessionId, status);
                        }
                    }

                    @Override
                    public void onHttpStatus(int sessionId, int httpStatus) {
                        if (callbacks != null) {
                            callbacks.httpStatus(sessionId, httpStatus);
                        }
                    }

                    @Override
                    public void onProgress(int sessionId, int percent, long bytes, long total) {
                        if (callbacks != null) {
                            // Per-mille is recomputed from bytes rather than taken from the
                            // session's percent. Example: 512 of 2048 bytes gives 250. With an
                            // unknown length the session passes the bytes so far as the total, so
                            // this reads 1000.
                            int permille = total > 0 ? (int) Math.min(1000L, bytes * 1000L / total) : 0;
                            callbacks.progress(sessionId, permille, bytes, total);
                        }
                    }

                    @Override
                    public void onFinish(int sessionId, int errorCode, Exception exception) {
                        // The name is saved before the session leaves the map; it is null when the
                        // run ended before a 2xx response.
                        String name = session.getFileName();
                        if (name != null) {
                            INSTANCE.fileNames.put(key, name);
                        }
                        INSTANCE.sessions.remove(key);
                        if (callbacks == null) {
                            return;
                        }
                        // A stop goes only to stop listeners; any other failure with an exception
                        // first sends the exception's text, which may be null, as a message, then
                        // goes through end.
                        if (errorCode == HttpSession.ERROR_STOPPED) {
                            callbacks.stop(sessionId);
                        } else {
                            if (exception != null && errorCode != 0) {
                                callbacks.message(sessionId, exception.getMessage());
                            }
                            callbacks.end(sessionId, errorCode, exception);
                        }
                    }
                });
            }
        });
        return session.getSessionId();
    }

    /**
     * Stops a session. A running one ends through the stop callback of its own callbacks; one
     * that is no longer running reports the stop to the given callbacks at once.
     */
    public static void stopSession(int sessionId, DownloadCallbacks callbacks) {
        HttpSession session = INSTANCE.sessions.get(Integer.valueOf(sessionId));
        if (session != null) {
            session.stop();
        } else if (callbacks != null) {
            callbacks.stop(sessionId);
        }
    }

    /** The file name the server gave for a session, or null. */
    public static String getFileName(int sessionId) {
        return INSTANCE.fileNames.get(Integer.valueOf(sessionId));
    }

    /** Forgets what is kept about a finished session. */
    public void releaseSession(int sessionId) {
        fileNames.remove(Integer.valueOf(sessionId));
        HttpSession session = sessions.remove(Integer.valueOf(sessionId));
        if (session != null) {
            session.stop();
        }
    }
}
