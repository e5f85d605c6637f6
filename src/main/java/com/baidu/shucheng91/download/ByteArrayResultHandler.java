/*
 * Collects the outcome of an HttpClient byte request into two objects the caller already holds. On
 * success the response bytes go into the shared ResponseData and the ResultMessage code becomes 0.
 * On error only the code changes, to -9.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.network.http.ResponseData;

final class ByteArrayResultHandler extends ResponseCallback {
    final HttpClient owner;
    private final ProgressCallback listener;
    private final ResponseData result;
    private final ResultMessage message;

    ByteArrayResultHandler(HttpClient owner, ResponseData result, ResultMessage message) {
        this.owner = owner;
        this.listener = null;
        this.result = result;
        this.message = message;
    }

    @Override
    public final void onSuccess(Object obj, String str) {
        // The incoming object is cast to ResponseData, so this handler fits only requests whose
        // success value is a ResponseData, as requestAsync delivers.
        this.result.setBytes(((ResponseData) obj).getBytes());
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
