/*
 * Connect listener for HttpClient buffered requests. A connectStatus of 0 calls onProgress with
 * the session id, while a nonzero status is logged and reported through onError with the status as
 * the code.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.network.http.RequestCallbacks.OnConnectListener;

final class ConnectStatusNotifier implements OnConnectListener {
    final HttpClient owner;
    private final ResponseCallback callback;

    ConnectStatusNotifier(HttpClient owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onConnect(int sessionId, int connectStatus) {
        // With no callback set, a zero status has no effect and a nonzero one is only logged.
        if (connectStatus == 0) {
            if (this.callback != null) {
                this.callback.onProgress(sessionId);
            }
        } else {
            ErrorLogger.logError("sessionId = " + sessionId + ", connectStatus = " + connectStatus);
            if (this.callback != null) {
                this.callback.onError(connectStatus, null);
            }
        }
    }
}
