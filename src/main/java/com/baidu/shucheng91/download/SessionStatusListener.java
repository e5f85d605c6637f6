/*
 * Reacts to each HTTP status of a session. 4xx and 5xx statuses report -9 to the callback, a 2xx
 * with a callback present does nothing, and any other status is only logged. Example: 404 / 100 =
 * 4 gives an error; 302 is logged; 200 with no callback is also logged.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class SessionStatusListener extends HttpRequestBase {
  SessionStatusListener(ResourceDownloader owner,
      Context context, String url, ResponseCallback callback) {
    super(context, url);
    this.owner = owner;
    this.callback = callback;
  }

  private final ResponseCallback callback;
  final ResourceDownloader owner;

  @Override
  public final void onHttpStatus(int sessionId, int httpStatus) {
    if ((httpStatus >= 200) && (httpStatus < 300) && (this.callback != null)) {
      // successful status: nothing to report here
    }
    else if ((httpStatus / 100 != 4) && (httpStatus / 100 != 5))
      ErrorLogger.warn("sessionId = " + sessionId + ", httpStatus = " + httpStatus);
    else if (this.callback != null)
      this.callback.onError(-9, null);
  }
}
