/*
 * Stores the outcome of HttpClient.getString. On success the decoded text from TextDecoder is
 * appended to the caller's StringBuilder and the ResultMessage code is set to 0. On error the code
 * becomes -9 and the builder keeps what it had.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;

final class StringResultHandler extends ResponseCallback {
    final HttpClient owner;
    private final ProgressCallback listener;
    private final StringBuilder builder;
    private final ResultMessage message;

    StringResultHandler(HttpClient owner, StringBuilder builder, ResultMessage message) {
        this.owner = owner;
        this.listener = null;
        this.builder = builder;
        this.message = message;
    }

    @Override
    public final void onSuccess(Object obj, String str) {
        // The object must be a String. This holds because TextDecoder calls onSuccess only with
        // its decoded text.
        this.builder.append((String) obj);
        this.message.setCode(0);
    }

    @Override
    public final void onProgress(int i) {
        super.onProgress(i);
        if (this.listener != null) {
            this.listener.onProgress(i);
        }
    }

    @Override
    public final void onError(int i, Exception exception) {
        this.message.setCode(-9);
    }
}
