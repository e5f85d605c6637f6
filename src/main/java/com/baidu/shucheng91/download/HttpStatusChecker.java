/*
 * Classifies the HTTP status of an HttpClient buffered request, so that only client and server
 * errors reach the callback as failures.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class HttpStatusChecker extends HttpRequestBase {
    final HttpClient owner;
    private final ResponseCallback callback;

    HttpStatusChecker(HttpClient owner, Context context, String url, ResponseCallback callback) {
        super(context, url);
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onHttpStatus(int sessionId, int httpStatus) {
        // A 2xx status with a callback does nothing. Other statuses outside 4xx and 5xx are
        // logged; for example, 302/100 = 3. A 4xx or 5xx status, such as 404/100 = 4, becomes
        // onError(-9). With a null callback, even 200 is logged.
        if (httpStatus >= 200 && httpStatus < 300 && this.callback != null) {
            // successful responses are not reported
        } else if (httpStatus / 100 != 4 && httpStatus / 100 != 5) {
            ErrorLogger.logError("sessionId = " + sessionId + ", httpStatus = " + httpStatus);
        } else if (this.callback != null) {
            this.callback.onError(-9, null);
        }
    }
}
