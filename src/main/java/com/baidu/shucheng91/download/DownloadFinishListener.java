/*
 * Ends an HttpClient file download. Each finish is logged with its session id and error code. Then
 * errorCode 0 gives the callback Integer 0 and the chunk text, and any other code gives onError.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.network.http.RequestCallbacks.OnFinishListener;

final class DownloadFinishListener implements OnFinishListener {
    final HttpClient owner;
    private final ResponseCallback callback;
    private final StringBuilder builder;

    DownloadFinishListener(HttpClient owner, ResponseCallback callback, StringBuilder builder) {
        this.owner = owner;
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public final void onFinish(int sessionId, int errorCode) {
        ErrorLogger.logError("sessionId = " + sessionId + ", errorCode = " + errorCode);
        if (this.callback != null) {
            if (errorCode == 0) {
                this.callback.onSuccess(Integer.valueOf(0), this.builder.toString());
            } else {
                this.callback.onError(errorCode, null);
            }
        }
        // The owner is released and the session removed after the callback, also when none is set.
        this.owner.release();
        DownloadApi.removeSession(sessionId);
    }
}
