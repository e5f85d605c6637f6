/*
 * Progress listener registered by requestAsync. Its handler has an empty body, so progress updates
 * for buffered requests go nowhere.
 */
package com.baidu.shucheng91.download;

import com.nd.network.http.RequestCallbacks.OnProgressListener;

final class EmptyProgressListener implements OnProgressListener {
    final HttpClient owner;

    EmptyProgressListener(HttpClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(int sessionId, int progress) {
    }
}
