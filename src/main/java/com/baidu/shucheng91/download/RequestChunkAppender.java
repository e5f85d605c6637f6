/*
 * Used by requestAsync to append each received text chunk to the StringBuilder that
 * ContentCompleteListener later passes to the callback.
 */
package com.baidu.shucheng91.download;

import com.nd.network.http.RequestCallbacks.OnDataListener;

final class RequestChunkAppender implements OnDataListener {
    final HttpClient owner;
    private final StringBuilder builder;

    RequestChunkAppender(HttpClient owner, StringBuilder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public final void onData(int i, String str) {
        this.builder.append(str);
    }
}
