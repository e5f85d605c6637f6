/*
 * Ends a ResourceDownloader request. errorCode 0 hands the callback an Integer 0 plus the joined
 * chunk text, and any other code is passed to onError.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.network.http.RequestCallbacks.OnFinishListener;

final class ContentFinishListener implements OnFinishListener {
    final ResourceDownloader owner;
    private final ResponseCallback callback;
    private final StringBuilder builder;

    ContentFinishListener(ResourceDownloader owner, ResponseCallback callback, StringBuilder builder) {
        this.owner = owner;
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public final void onFinish(int sessionId, int errorCode) {
        if (callback != null) {
            if (errorCode == 0) {
                callback.onSuccess(Integer.valueOf(0), this.builder.toString());
            } else {
                callback.onError(errorCode, null);
            }
        }
        // Release and session removal come after the callback and run unconditionally, even when
        // no callback was set.
        this.owner.release();
        DownloadApi.removeSession(sessionId);
    }
}
