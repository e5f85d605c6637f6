/*
 * Handles transport failures of HttpClient file downloads. A nonzero error code is passed to the
 * callback with its exception and logged with the session id. Then the owner is released and the
 * session removed from DownloadApi.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.network.http.RequestCallbacks.OnErrorListener;

final class ErrorHandler implements OnErrorListener {
    final HttpClient owner;
    private final ResponseCallback callback;

    ErrorHandler(HttpClient owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onFailure(int sessionId, int errorCode, Exception exception) {
        // An errorCode of 0 counts as no failure, and then nothing at all happens.
        if (errorCode != 0) {
            if (this.callback != null) {
                this.callback.onError(errorCode, exception);
            }
            ErrorLogger.logError("sessionId = " + sessionId + ", errorCode = " + errorCode);
            ErrorLogger.logException(exception);
            this.owner.release();
            DownloadApi.removeSession(sessionId);
        }
    }
}
