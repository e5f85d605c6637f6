/*
 * Checks the HTTP status of an HttpClient file download and turns client and server errors into
 * callback failures.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class StatusCodeChecker extends HttpRequestBase {
    final HttpClient owner;
    private final ResponseCallback callback;

    StatusCodeChecker(HttpClient owner, Context context, String url, ResponseCallback callback) {
        super(context, url);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onHttpStatus(int sessionId, int httpStatus) {
        // A 2xx status with a callback is ignored. A non-4xx, non-5xx status is logged; for
        // example, 301/100 = 3. A 4xx or 5xx status, such as 500/100 = 5, gives onError(-9).
        // Without a callback, 2xx is logged too.
        if (httpStatus >= 200 && httpStatus < 300 && this.callback != null) {
            // successful responses are not reported
        } else if (httpStatus / 100 != 4 && httpStatus / 100 != 5) {
            ErrorLogger.logError("sessionId = " + sessionId + ", httpStatus = " + httpStatus);
        } else if (this.callback != null) {
            this.callback.onError(-9, null);
        }
    }
}
