/*
 * Handles a session failure. A nonzero error code is forwarded to the callback and logged with the
 * session id. After that, the downloader's request is finished and the session removed.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.SessionListeners;

final class FailureListener implements SessionListeners.ErrorListener {
  FailureListener(ResourceDownloader owner, ResponseCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }
  private final ResponseCallback callback;
  final ResourceDownloader owner;

  @Override
  public final void onFailure(int sessionId, int errorCode, Exception e) {
    // An error code of 0 skips reporting and logging but still runs the cleanup below.
    if (errorCode != 0) {
      if (this.callback != null) {
        this.callback.onError(errorCode, e);
      }
      ErrorLogger.warn("sessionId = " + sessionId + ", errorCode = " + errorCode);
      ErrorLogger.exception(e);
    }
    this.owner.finishRequest();
    DownloadApi.removeSession(sessionId);
  }
}
