/*
 * Ends a byte request when its session completes. Error code 0 reports the ByteResult together
 * with the text DataAppender collected in the shared buffer. Any other code is reported without an
 * exception.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.net.download.ByteResult;
import com.nd.net.download.SessionListeners;

final class CompletionListener implements SessionListeners.CompleteListener {
  CompletionListener(ResourceDownloader owner, ResponseCallback callback,
      ByteResult result, StringBuilder buffer) {
    this.owner = owner;
    this.callback = callback;
    this.result = result;
    this.buffer = buffer;
  }
  private final ResponseCallback callback;
  private final ByteResult result;
  private final StringBuilder buffer;
  final ResourceDownloader owner;

  @Override
  public final void onComplete(int sessionId, int errorCode) {
    if (this.callback != null) {
      if (errorCode == 0) {
        this.callback.onSuccess(this.result, this.buffer.toString());
      } else {
        this.callback.onError(errorCode, null);
      }
    }
    // Runs on every completion, even without a callback, so the downloader finishes the request
    // and the session is removed.
    this.owner.finishRequest();
    DownloadApi.removeSession(sessionId);
  }
}
