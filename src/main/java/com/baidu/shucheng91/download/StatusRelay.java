/*
 * Progress listener for ResourceDownloader requests that keeps the caller's callback.
 * onProgressChanged calls nothing on that callback, so progress values stop here.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.network.http.RequestCallbacks.OnProgressListener;

final class StatusRelay implements OnProgressListener {
    final ResourceDownloader owner;
    private final ResponseCallback callback;

    StatusRelay(ResourceDownloader owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onProgressChanged(int sessionId, int progress) {
        if (this.callback != null) {
        }
    }
}
