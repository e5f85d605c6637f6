/*
 * Turns a byte response into a DOM Document for a wrapped callback. The data is wrapped in a
 * buffered in-memory stream and parsed by ResourceDownloader.parseDocument. A parse failure is
 * logged and forwarded as a null Document, so the wrapped callback still hears back. Errors are
 * forwarded unchanged, and progress goes only to the base class.
 */
package com.baidu.shucheng91.download;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.net.download.ByteResult;

import org.w3c.dom.Document;

final class DocumentCallback extends ResponseCallback {
  DocumentCallback(ResourceDownloader owner,
      ResponseCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }
  private final ResponseCallback callback;
  final ResourceDownloader owner;

  @Override
  public final void onSuccess(Object result, String defaultUrl) {
    ByteResult localByteResult = (ByteResult) result;
    byte[] content = localByteResult.getData();
    if (content != null) {
      BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(content));
      Document item = null;
      try {
        item = ResourceDownloader.parseDocument(stream);
      } catch (Throwable e) {
        ErrorLogger.exception(e);
      }

      this.callback.onSuccess(item, defaultUrl);
    }
  }

  @Override
  public final void onProgress(int percent) {
    super.onProgress(percent);
  }

  @Override
  public final void onError(int errCode, Exception exception) {
    this.callback.onError(errCode, exception);
  }
}
