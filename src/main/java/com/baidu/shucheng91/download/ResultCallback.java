/*
 * Records a blocking file download's outcome in a shared ResultMessage. On success, the Integer
 * result becomes the code and the accompanying text becomes the default URL. Any error sets the
 * code to -9, whatever its own code was. Progress is also forwarded to the optional
 * ProgressCallback.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;

final class ResultCallback extends ResponseCallback {
  ResultCallback(ResourceDownloader owner, ProgressCallback callback,
      ResultMessage message) {
    this.owner = owner;
    this.callback = callback;
    this.message = message;
  }
  private final ProgressCallback callback;
  private final ResultMessage message;
  final ResourceDownloader owner;

  @Override
  public final void onSuccess(Object result, String html) {
    // Casts without a check, so the success result has to be an Integer.
    Integer errorCode = (Integer) result;
    this.message.setCode(errorCode.intValue());
    this.message.setDefaultUrl(html);
  }

  @Override
  public final void onProgress(int percent) {
    super.onProgress(percent);
    if (this.callback != null) {
      this.callback.onProgress(percent);
    }
  }

  @Override
  public final void onError(int errorCode, Exception e) {
    this.message.setCode(-9);
  }
}
