/*
 * Used by downloadFileAsync to append each received text chunk to the StringBuilder that
 * DownloadFinishListener reads when the download ends.
 */
package com.baidu.shucheng91.download;

import com.nd.network.http.RequestCallbacks.OnDataListener;

final class ChunkAppender implements OnDataListener {
    final HttpClient owner;
    private final StringBuilder builder;

    ChunkAppender(HttpClient owner, StringBuilder builder) {
        this.owner = owner;
        this.builder = builder;
    }

    @Override
    public final void onData(int i, String str) {
        this.builder.append(str);
    }
}
