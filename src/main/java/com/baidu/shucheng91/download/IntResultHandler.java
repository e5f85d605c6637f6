/*
 * Records the result of a blocking HttpClient file download in a caller-owned ResultMessage.
 * Success stores the passed Integer as the code and the accompanying string as the default URL,
 * and error sets code -9.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;

final class IntResultHandler extends ResponseCallback {
    final HttpClient owner;
    private final ProgressCallback listener;
    private final ResultMessage message;

    IntResultHandler(HttpClient owner, ResultMessage message) {
        this.owner = owner;
        this.listener = null;
        this.message = message;
    }

    @Override
    public final void onSuccess(Object obj, String str) {
        // The cast requires an Integer. DownloadFinishListener passes Integer 0, so a finished
        // download ends with code 0.
        this.message.setCode(((Integer) obj).intValue());
        this.message.setDefaultUrl(str);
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
