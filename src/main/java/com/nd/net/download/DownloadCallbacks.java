/*
 * Fans each download step out to every registered object whose type matches, so one object may
 * implement several callback interfaces and receive each of them. Every notifier copies the
 * listener list on the reporting thread. It then hands a loop over that copy to the main thread
 * through one shared, lazily created handler. Listeners added after a step is raised miss that
 * step, even if it has not been delivered yet. For the end step, the choice between error and
 * finish listeners is made inside the delivered loop.
 */
package com.nd.net.download;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners a long-running download (see {@link DownloadEngine}) reports to: connect status,
 * progress in per-mille, bytes done and total, HTTP status, errors, server messages, the end and
 * the stop. Any number can be added; each is called for the steps whose type it implements.
 * Calls are made on the main thread, in the order the steps happened (without a main looper, on
 * the download thread).
 */
public class DownloadCallbacks {
    /** Status 0 means connected. */
    public interface ConnectCallback {
        void onConnectStatus(int sessionId, int status);
    }

    /** Progress in per-mille (0 to 1000). */
    public interface ProgressCallback {
        void onProgress(int sessionId, int permille);
    }

    public interface ByteProgressCallback {
        void onByteProgress(int sessionId, long bytes, long total);
    }

    public interface HttpStatusCallback {
        void onHttpStatus(int sessionId, int httpStatus);
    }

    public interface ErrorCallback {
        void onError(int sessionId, int errorCode, Exception exception);
    }

    public interface MessageCallback {
        void onMessage(int sessionId, String message);
    }

    /** Error code 0 means the file arrived completely. */
    public interface FinishCallback {
        void onFinish(int sessionId, int errorCode);
    }

    /** The session was stopped on request. */
    public interface StopCallback {
        void onStop(int sessionId);
    }

    /**
     * Holds listeners of any type, guarded by its own monitor because worker threads copy it while
     * other threads may add.
     */
    private final List<Object> callbacks = new ArrayList<Object>();

    public DownloadCallbacks() {
    }

    /**
     * Null is ignored; the same object added twice is called twice for every step.
     */
    public void addCallback(Object callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * The copy lets the delivery loops run without the lock, so a listener that adds another
     * during a callback neither blocks nor disturbs the iteration.
     */
    private Object[] snapshot() {
        synchronized (callbacks) {
            return callbacks.toArray();
        }
    }

    private static Handler mainHandler;

    /**
     * Synchronized so concurrent first calls build a single handler; while there is no main looper
     * it returns null, and a later call tries again.
     */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            Looper looper = Looper.getMainLooper();
            if (looper != null) {
                mainHandler = new Handler(looper);
            }
        }
        return mainHandler;
    }

    /** Runs a step on the main thread (at once when already there or when there is none). */
    private static void deliver(Runnable step) {
        Handler handler = mainHandler();
        // Loopers are compared, not threads: a caller already on the main looper runs the step
        // synchronously, so its listeners have returned before the notifier does.
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            step.run();
        } else {
            handler.post(step);
        }
    }

    void connect(final int sessionId, final int status) {
        // The snapshot is taken now, not when the main thread runs the step, so it reflects
        // registrations at the time the step happened.
        final Object[] all = snapshot();
        deliver(new Runnable() {
            @Override
            public void run() {
                for (Object c : all) {
                    if (c instanceof ConnectCallback) {
                        ((ConnectCallback) c).onConnectStatus(sessionId, status);
                    }
                }
            }
        });
    }

    void httpStatus(final int sessionId, final int status) {
        final Object[] all = snapshot();
        deliver(new Runnable() {
            @Override
            public void run() {
                for (Object c : all) {
                    if (c instanceof HttpStatusCallback) {
                        ((HttpStatusCallback) c).onHttpStatus(sessionId, status);
                    }
                }
            }
        });
    }

    void progress(final int sessionId, final int permille, final long bytes, final long total) {
        final Object[] all = snapshot();
        deliver(new Runnable() {
            @Override
            public void run() {
                // One progress step reaches both kinds; an object implementing both gets the
                // per-mille call first, then the byte call, with matching values.
                for (Object c : all) {
                    if (c instanceof ProgressCallback) {
                        ((ProgressCallback) c).onProgress(sessionId, permille);
                    }
                    if (c instanceof ByteProgressCallback) {
                        ((ByteProgressCallback) c).onByteProgress(sessionId, bytes, total);
                    }
                }
            }
        });
    }

    void message(final int sessionId, final String message) {
        final Object[] all = snapshot();
        deliver(new Runnable() {
            @Override
            public void run() {
                for (Object c : all) {
                    if (c instanceof MessageCallback) {
                        ((MessageCallback) c).onMessage(sessionId, message);
                    }
                }
            }
        });
    }

    /** A failure goes to the error callbacks, or to the finish callbacks when there are none. */
    void end(final int sessionId, final int errorCode, final Exception exception) {
        final Object[] all = snapshot();
        deliver(new Runnable() {
            @Override
            public void run() {
                // handled turns true only for a non-zero code with at least one error listener.
                // Example: code -2 with an ErrorCallback and a FinishCallback calls only onError;
                // code -2 with only a FinishCallback calls onFinish(id, -2); code 0 always reaches
                // the finish listeners and never the error ones.
                boolean handled = false;
                if (errorCode != 0) {
                    for (Object c : all) {
                        if (c instanceof ErrorCallback) {
                            handled = true;
                            ((ErrorCallback) c).onError(sessionId, errorCode, exception);
                        }
                    }
                }
                if (!handled) {
                    for (Object c : all) {
                        if (c instanceof FinishCallback) {
                            ((FinishCallback) c).onFinish(sessionId, errorCode);
                        }
                    }
                }
            }
        });
    }

    void stop(final int sessionId) {
        final Object[] all = snapshot();
        deliver(new Runnable() {
            @Override
            public void run() {
                // A stop is reported only to stop listeners; error and finish listeners hear
                // nothing for it.
                for (Object c : all) {
                    if (c instanceof StopCallback) {
                        ((StopCallback) c).onStop(sessionId);
                    }
                }
            }
        });
    }
}
