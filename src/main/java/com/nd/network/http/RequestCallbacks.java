/*
 * Collects up to six optional listeners for one request, keeps the manager that issued it, and
 * adapts the listeners into an HttpSession.Listener that the session then drives. The adapter
 * reads the listener fields each time an event arrives, so a listener set after asSessionListener
 * is called still gets later events. Events with no listener set are dropped, and a finished
 * session reaches at most one of the finish and error listeners.
 */
package com.nd.network.http;

/**
 * The listeners of one request made through {@link HttpManager}: connect, HTTP status, data,
 * progress, finish and error. Unset listeners are skipped. All of them are called on the
 * manager's worker thread.
 */
public class RequestCallbacks {
    /** Status 0 means connected; any other value is a failure code. */
    public interface OnConnectListener {
        void onConnect(int sessionId, int connectStatus);
    }

    public interface OnHttpStatusListener {
        void onHttpStatus(int sessionId, int httpStatus);
    }

    /** Text the server sent along with the body (not used for binary bodies). */
    public interface OnDataListener {
        void onData(int sessionId, String data);
    }

    /** Error code 0 means the body arrived completely. */
    public interface OnFinishListener {
        void onFinish(int sessionId, int errorCode);
    }

    public interface OnErrorListener {
        void onFailure(int sessionId, int errorCode, Exception exception);
    }

    /** Progress in percent. */
    public interface OnProgressListener {
        void onProgressChanged(int sessionId, int progress);
    }

    /**
     * Stored only so getManager can return it; the callbacks themselves never call it.
     */
    private final HttpManager manager;
    /**
     * Each listener slot may stay null, and every call site checks its slot before calling it.
     */
    private OnConnectListener connectListener;
    private OnHttpStatusListener httpStatusListener;
    private OnDataListener dataListener;
    private OnFinishListener finishListener;
    private OnErrorListener errorListener;
    private OnProgressListener progressListener;

    public RequestCallbacks(HttpManager manager) {
        this.manager = manager;
    }

    public HttpManager getManager() {
        return manager;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        connectListener = listener;
    }

    public void setOnHttpStatusListener(OnHttpStatusListener listener) {
        httpStatusListener = listener;
    }

    public void setOnDataListener(OnDataListener listener) {
        dataListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /** Turns the steps of a session into the listener calls: an error goes to the error listener, success to the finish listener. */
    HttpSession.Listener asSessionListener() {
        // An anonymous inner class, so each method reads the outer listener fields when the event
        // happens rather than when this adapter is built.
        return new HttpSession.Listener() {
            @Override
            public void onConnect(int sessionId, int status) {
                if (connectListener != null) {
                    connectListener.onConnect(sessionId, status);
                }
            }

            @Override
            public void onHttpStatus(int sessionId, int httpStatus) {
                if (httpStatusListener != null) {
                    httpStatusListener.onHttpStatus(sessionId, httpStatus);
                }
            }

            // Only the percentage is passed on; the byte count and total are dropped here.
            @Override
            public void onProgress(int sessionId, int percent, long bytes, long total) {
                if (progressListener != null) {
                    progressListener.onProgressChanged(sessionId, percent);
                }
            }

            @Override
            public void onFinish(int sessionId, int errorCode, Exception exception) {
                // Routing example: errorCode 0 always goes to onFinish; errorCode 3 with an error
                // listener goes only to onFailure, with the exception; errorCode 3 without one
                // falls back to onFinish(sessionId, 3), so a caller with only a finish listener
                // still sees the failure code.
                if (errorCode == 0 || errorListener == null) {
                    if (finishListener != null) {
                        finishListener.onFinish(sessionId, errorCode);
                    }
                } else {
                    // The finish listener is not called on this branch.
                    errorListener.onFailure(sessionId, errorCode, exception);
                }
            }
        };
    }
}
