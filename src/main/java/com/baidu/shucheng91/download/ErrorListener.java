/*
 * Handles failures for ResourceDownloader requests. A nonzero code goes to the callback with its
 * exception and is logged with the session id; the callback may be null.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.network.http.RequestCallbacks.OnErrorListener;

final class ErrorListener implements OnErrorListener {
    final ResourceDownloader owner;
    private final ResponseCallback callback;

    ErrorListener(ResourceDownloader owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int sessionId, int errorCode, Exception exception) {
        if (errorCode != 0) {
            if (callback != null) {
                callback.onError(errorCode, exception);
            }
            ErrorLogger.logError("sessionId = " + sessionId + ", errorCode = " + errorCode);
            ErrorLogger.logException(exception);
        }
        // Release and session removal sit outside the nonzero check, so they run for every call,
        // including errorCode 0.
        this.owner.release();
        DownloadApi.removeSession(sessionId);
    }
}
