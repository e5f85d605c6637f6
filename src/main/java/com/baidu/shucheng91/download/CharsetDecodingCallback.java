/*
 * Turns a byte response into text for a wrapped callback. On success it decodes the ByteResult's
 * data with the given charset, using UTF-8 when that charset is empty. It then forwards the string
 * with the same URL argument. Errors pass through unchanged, and a null wrapped callback simply
 * receives nothing.
 */
package com.baidu.shucheng91.download;

import android.text.TextUtils;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.ByteResult;

final class CharsetDecodingCallback extends ResponseCallback {
  CharsetDecodingCallback(ResourceDownloader owner, String charset, ResponseCallback callback) {
    this.owner = owner;
    this.charset = charset;
    this.callback = callback;
  }
  private final String charset;
  private final ResponseCallback callback;
  final ResourceDownloader owner;

  @Override
  public final void onSuccess(Object result, String defalutUrl) {
    ByteResult localByteResult = (ByteResult) result;
    String content = null;
    byte[] data = localByteResult.getData();
    if (data != null) {
      try {
        // A decoding failure, such as an unknown charset name, is logged and leaves content null.
        // A null data array also forwards null.
        content = new String(data, TextUtils.isEmpty(this.charset) ? "UTF-8" : this.charset);
      } catch (Exception e) {
        ErrorLogger.exception(e);
      }
    }

    if (this.callback != null)
      this.callback.onSuccess(content, defalutUrl);
  }

  @Override
  public final void onError(int errCode, Exception exception) {
    if (this.callback != null)
      this.callback.onError(errCode, exception);
  }
}
