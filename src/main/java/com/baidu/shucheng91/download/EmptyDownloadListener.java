/*
 * Progress listener registered by downloadFileAsync. Its handler does nothing, so file download
 * progress values are dropped.
 */
package com.baidu.shucheng91.download;

import com.nd.network.http.RequestCallbacks.OnProgressListener;

final class EmptyDownloadListener implements OnProgressListener {
    final HttpClient owner;

    EmptyDownloadListener(HttpClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(int sessionId, int progress) {
    }
}
