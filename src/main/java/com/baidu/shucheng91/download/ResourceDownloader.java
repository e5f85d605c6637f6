/*
 * Implements the downloader API on top of the shared DownloadManager singleton. Each request
 * builds its own SessionListeners set, whose listeners share a StringBuilder: DataAppender fills
 * it, and the listener that ends the request passes that text on with the result. Blocking
 * variants create a ResultMessage with code -90 and start the asynchronous call with a callback
 * that overwrites that code. They then pass the message to waitForResult before returning. String,
 * stream and Document reads all go through requestBytes and differ only in the callback that
 * reshapes the bytes.
 */
package com.baidu.shucheng91.download;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.BaseDownloader;
import com.baidu.shucheng91.download.DownloadApi.ProgressCallback;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.nd.net.download.ByteResult;
import com.nd.net.download.DownloadManager;
import com.nd.net.download.SessionListeners;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

public final class ResourceDownloader extends BaseDownloader {
  private Context context;
  
  protected ResourceDownloader(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final ResultMessage downloadFile(String url, String filePath) {
    return downloadFile(url, filePath, false);
  }

  @Override
  public final ResultMessage downloadFile(String url, String filePath, boolean isOverWrite) {
    return downloadFile(url, filePath, isOverWrite, null);
  }

  public final ResultMessage downloadFile(String url, String filePath, boolean isOverWrite, ProgressCallback callback) {
    // ResultCallback replaces the -90 with the Integer code on success or with -9 on error, and
    // stores the collected text as the default URL.
    final ResultMessage result = new ResultMessage(-90);
    checkCallingThread();
    downloadFileAsync(url, filePath, isOverWrite, new ResultCallback(this, callback, result));
    waitForResult(result);
    checkCallingThread();
    return result;
  }

  @Override
  public final void downloadFileAsync(String url, String filePath, ResponseCallback<Integer> callback)
  {
    downloadFileAsync(url, filePath, false, callback);
  }
  
  @Override
  public final void downloadFileAsync(String url, String filePath, boolean isOverWrite, final ResponseCallback<Integer> callback)
  {
    final StringBuilder buffer = new StringBuilder();
    
    // An empty or null URL throws before any path is resolved or any directory is created.
    if (TextUtils.isEmpty(url)) {
      throw new NullPointerException("URL is null");
    }
    // The path is unescaped first, then resolved through FileResolver with 20 * 1024 * 1024 =
    // 20971520 as the second argument.
    String resolvedPath = CommonUtils.unescapeText(filePath);
    resolvedPath = FileResolver.resolveWritablePath(resolvedPath, 20 * 1024 * 1024);

    File localFile = new File(resolvedPath);
    // Only the parent directories are created here; the file itself is left to the download.
    if (!localFile.exists()) {
      localFile.getParentFile().mkdirs();
    }
    
    ErrorLogger.debug("url: " + url);
    ErrorLogger.debug("FilePath: "  + filePath);
    ErrorLogger.debug("isOverWrite " + isOverWrite);

    UrlValidator.validate(url);

    // The buffer and callback are fresh per call, so chunks and results from two requests never
    // mix.
    SessionListeners request = new SessionListeners(DownloadApi.getSessionHandler());

    request.addListener(new ConnectStatusReporter(this, callback));
    request.addListener(new SessionStatusListener(this, this.context, url, callback));
    request.addListener(new DataAppender(this, buffer));
    request.addListener(new ContentFinishListener(this, callback, buffer));
    request.addListener(new ErrorListener(this, callback));
    request.addListener(new StatusRelay(this, callback));
    // Timeout, config and options are written to the shared singleton just before each request, so
    // the request runs with this downloader's current settings.
    DownloadManager.getInstance().setTimeout(getTimeout());
    DownloadManager.getInstance().setRequestConfig(getRequestConfig());
    DownloadManager.getInstance().setRequestOptions(getRequestOptions());
    DownloadManager.getInstance().downloadFile(url, resolvedPath, isOverWrite, getRequestMode(), request, this.context);
  }
  
  @Override
  public final byte[] getBytes(String url) {
    return loadBytes(url);
  }
  
  private byte[] loadBytes(String url) {
    // loadBytes returns data from its own ByteResult, which it hands only to ByteResultHandler.
    // requestBytes fills a separate ByteResult and passes that one to the callback on success.
    final ByteResult result = new ByteResult();
    final ResultMessage resultMessage = new ResultMessage(-90);
    requestBytes(url, new ByteResultHandler(this, result, resultMessage));
    waitForResult(resultMessage);
    return result.getData();
  }

  private void requestBytes(String url, final ResponseCallback<ByteResult> callback) {
    if (TextUtils.isEmpty(url)) {
      throw new NullPointerException("URL is null");
    }
    ErrorLogger.debug("url: " + url);
    
    UrlValidator.validate(url);
    
    // This is the ByteResult DownloadManager fills and CompletionListener reports, together with
    // the text in buffer.
    final ByteResult result = new ByteResult();
    final StringBuilder buffer = new StringBuilder();

    SessionListeners request = new SessionListeners(DownloadApi.getSessionHandler());

    request.addListener(new ConnectStatusReporter(this, callback));
    request.addListener(new SessionStatusListener(this, this.context, url, callback));
    request.addListener(new DataAppender(this, buffer));
    request.addListener(new CompletionListener(this, callback, result, buffer));
    request.addListener(new FailureListener(this, callback));
    DownloadManager.getInstance().setTimeout(getTimeout());
    DownloadManager.getInstance().setRequestConfig(getRequestConfig());
    DownloadManager.getInstance().setRequestOptions(getRequestOptions());
    DownloadManager.getInstance().downloadBytes(url, result, getRequestMode(), request, this.context);
  }

  @Override
  public final String getString(String url) {
    StringBuilder buffer = new StringBuilder();
    final ResultMessage result = new ResultMessage(-90);
    // Chain: CompletionListener passes the bytes to CharsetDecodingCallback, which decodes them as
    // UTF-8; StringCallback then appends the text to buffer and sets code 0.
    requestBytes(url, new CharsetDecodingCallback(this, "UTF-8", new StringCallback(this, buffer, result)));
    waitForResult(result);
    // If only onError ran, nothing was appended and an empty string is returned.
    return buffer.toString();
  }

  @Override
  public final InputStream getStream(String url) {
    return openStream(url);
  }

  public final InputStream openStream(String url) {
    byte[] data = loadBytes(url);
    // Returns null when no bytes came back; otherwise the whole body is held in memory.
    return data != null ? new BufferedInputStream(new ByteArrayInputStream(data)) : null;
  }

  @Override
  public final Document getDocument(String url) {
     // A null from openStream is passed straight to parseDocument.
     return parseDocument(openStream(url));
  }

  @Override
  public final void getDocumentAsync(String url, ResponseCallback<Document> callback) {
    // Asynchronous counterpart of getDocument: DocumentCallback builds the Document when the
    // request completes.
    requestBytes(url, new DocumentCallback(this, callback));
  }
}
