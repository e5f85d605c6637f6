/*
 * Collects a decoded string response into a StringBuilder shared with ResourceDownloader.getString
 * and records the outcome in a ResultMessage. It sets code 0 on success and -9 on any error. The
 * ProgressCallback field is null as constructed, so progress reaches only the base class.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;

final class StringCallback extends ResponseCallback {
  StringCallback(ResourceDownloader owner, StringBuilder buffer,
      ResultMessage message) {
    this.owner = owner;
    this.callback = null;
    this.buffer = buffer;
    this.message = message;
  }

  private final ProgressCallback callback;
  private final StringBuilder buffer;
  private final ResultMessage message;
  final ResourceDownloader owner;

  @Override
  public final void onSuccess(Object result, String url) {
    String datas = (String) result;
    // A null string is appended by StringBuilder as the four characters null.
    this.buffer.append(datas);
    this.message.setCode(0);
  }

  @Override
  public final void onProgress(int percent) {
    super.onProgress(percent);
    if (this.callback != null) {
      this.callback.onProgress(percent);
    }
  }

  @Override
  public final void onError(int errorCode, Exception exception) {
    this.message.setCode(-9);
  }
}
