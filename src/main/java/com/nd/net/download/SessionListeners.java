/*
 * Dispatches a request's steps to every added object by interface test. One object may implement
 * both the local interfaces and those of RequestCallbacks and receive each matching call. Unlike
 * DownloadCallbacks, it calls listeners directly on the reporting thread, which is the download
 * worker. Each dispatch walks a copy of the list taken under its lock, so additions made during a
 * dispatch apply from the next step on.
 */
package com.nd.net.download;

import com.nd.network.http.RequestCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one request made through {@link DownloadManager}. Any number can be added; each
 * is called for the steps whose listener type it implements. Besides its own complete, data and
 * error listeners it takes the connect, HTTP-status, progress, finish and error listeners of
 * {@link RequestCallbacks}, so one listener class serves both download helpers.
 */
public class SessionListeners {
    /** Error code 0 means the body arrived completely. */
    public interface CompleteListener {
        void onComplete(int sessionId, int errorCode);
    }

    public interface DataListener {
        void onData(int sessionId, String data);
    }

    public interface ErrorListener {
        void onFailure(int sessionId, int errorCode, Exception exception);
    }

    private final DownloadManager manager;
    private final List<Object> listeners = new ArrayList<Object>();

    public SessionListeners(DownloadManager manager) {
        this.manager = manager;
    }

    public DownloadManager getManager() {
        return manager;
    }

    /**
     * Null is ignored; duplicates are kept and called once per registration.
     */
    public void addListener(Object listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    private Object[] snapshot() {
        synchronized (listeners) {
            return listeners.toArray();
        }
    }

    /**
     * Status 0 means connected; a failed connect reports -1 here, just before the end step.
     */
    void fireConnect(int sessionId, int status) {
        for (Object listener : snapshot()) {
            if (listener instanceof RequestCallbacks.OnConnectListener) {
                ((RequestCallbacks.OnConnectListener) listener).onConnect(sessionId, status);
            }
        }
    }

    void fireHttpStatus(int sessionId, int status) {
        for (Object listener : snapshot()) {
            if (listener instanceof RequestCallbacks.OnHttpStatusListener) {
                ((RequestCallbacks.OnHttpStatusListener) listener).onHttpStatus(sessionId, status);
            }
        }
    }

    void fireProgress(int sessionId, int percent) {
        for (Object listener : snapshot()) {
            if (listener instanceof RequestCallbacks.OnProgressListener) {
                ((RequestCallbacks.OnProgressListener) listener).onProgressChanged(sessionId, percent);
            }
        }
    }

    /** Success goes to complete and finish listeners; a failure goes to the error listeners, or to the complete and finish listeners when there are none. */
    void fireEnd(int sessionId, int errorCode, Exception exception) {
        // One snapshot serves both phases, so error and finish delivery are decided against the
        // same set.
        Object[] all = snapshot();
        // Example: code -2 with an ErrorListener and an OnFinishListener calls only onFailure;
        // code -2 with only a CompleteListener calls onComplete(id, -2); code 0 never reaches
        // error listeners. An object implementing both error interfaces gets onFailure twice.
        boolean hasErrorListener = false;
        if (errorCode != 0) {
            for (Object listener : all) {
                if (listener instanceof ErrorListener) {
                    hasErrorListener = true;
                    ((ErrorListener) listener).onFailure(sessionId, errorCode, exception);
                }
                if (listener instanceof RequestCallbacks.OnErrorListener) {
                    hasErrorListener = true;
                    ((RequestCallbacks.OnErrorListener) listener).onFailure(sessionId, errorCode, exception);
                }
            }
        }
        if (errorCode == 0 || !hasErrorListener) {
            for (Object listener : all) {
                // For an object implementing both, onComplete runs before onFinish.
                if (listener instanceof CompleteListener) {
                    ((CompleteListener) listener).onComplete(sessionId, errorCode);
                }
                if (listener instanceof RequestCallbacks.OnFinishListener) {
                    ((RequestCallbacks.OnFinishListener) listener).onFinish(sessionId, errorCode);
                }
            }
        }
    }
}
