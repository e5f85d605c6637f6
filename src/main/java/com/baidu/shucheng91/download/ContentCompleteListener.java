/*
 * Ends an HttpClient buffered request. With errorCode 0 the callback gets the ResponseData buffer
 * that downloadToBuffer filled, together with the text gathered from data chunks. Any other code
 * is passed to onError.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.network.http.RequestCallbacks.OnFinishListener;
import com.nd.network.http.ResponseData;

final class ContentCompleteListener implements OnFinishListener {
    final HttpClient owner;
    private final ResponseCallback callback;
    private final ResponseData result;
    private final StringBuilder builder;

    ContentCompleteListener(HttpClient owner, ResponseCallback callback, ResponseData result, StringBuilder builder) {
        this.owner = owner;
        this.callback = callback;
        this.result = result;
        this.builder = builder;
    }

    @Override
    public final void onFinish(int sessionId, int errorCode) {
        if (this.callback != null) {
            if (errorCode == 0) {
                this.callback.onSuccess(this.result, this.builder.toString());
            } else {
                this.callback.onError(errorCode, null);
            }
        }
        // Cleanup follows the callback and runs on every finish, so the owner is released and the
        // session dropped even with no callback.
        this.owner.release();
        DownloadApi.removeSession(sessionId);
    }
}
