/*
 * Runs HttpManager requests for BaseDownloader: downloadFileAsync writes to a file and
 * requestAsync fills a ResponseData buffer. Each request wires a fresh RequestCallbacks with small
 * listener objects that share one StringBuilder and report to a single ResponseCallback. The
 * blocking methods downloadFile, fetchBytes and getString preset a ResultMessage to -90, let a
 * handler overwrite its code, call checkResult, and only then read the result. getStream,
 * getDocument and getDocumentAsync are built on fetchBytes or requestAsync.
 */
package com.baidu.shucheng91.download;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.shucheng91.common.ResultMessage;
import com.baidu.shucheng91.download.DownloadApi.BaseDownloader;
import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.baidu.shucheng91.util.TextUtil;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.android.pandareaderlib.util.storage.StorageUtils;
import com.nd.network.http.HttpManager;
import com.nd.network.http.RequestCallbacks;
import com.nd.network.http.ResponseData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

public final class HttpClient extends BaseDownloader {
    /**
     * Passed to the HTTP status listeners and to HttpManager with every request.
     */
    private Context context;

    protected HttpClient(Context context) {
        this.context = context;
    }

    @Override
    public final ResultMessage downloadFile(String url, String savePath) {
        return downloadFile(url, savePath, false);
    }

    @Override
    public final ResultMessage downloadFile(String url, String savePath, boolean overwrite) {
        // The code stays -90 unless IntResultHandler is reached. A finished download gives 0
        // through DownloadFinishListener, and an error gives -9.
        ResultMessage resultMessage = new ResultMessage(-90);
        downloadFileAsync(url, savePath, overwrite, new IntResultHandler(this, resultMessage));
        checkResult(resultMessage);
        return resultMessage;
    }

    @Override
    public final void downloadFileAsync(String url, String savePath, ResponseCallback<Integer> callback) {
        downloadFileAsync(url, savePath, false, callback);
    }

    @Override
    public final void downloadFileAsync(String url, String savePath, boolean overwrite, ResponseCallback<Integer> callback) {
        StringBuilder sb = new StringBuilder();
        // An empty or null URL fails with NullPointerException before validation or any
        // HttpManager call.
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }
        UrlValidator.validate(url);
        String uri = StorageUtils.resolvePath(TextUtil.unescapeText(savePath));
        // sb is the only link between ChunkAppender, which fills it, and DownloadFinishListener,
        // which passes its text to the callback on success.
        RequestCallbacks callbacks = new RequestCallbacks(DownloadApi.getClient());
        callbacks.setOnConnectListener(new ConnectStatusLogger(this, callback));
        callbacks.setOnHttpStatusListener(new StatusCodeChecker(this, this.context, url, callback));
        callbacks.setOnDataListener(new ChunkAppender(this, sb));
        callbacks.setOnFinishListener(new DownloadFinishListener(this, callback, sb));
        callbacks.setOnErrorListener(new ErrorHandler(this, callback));
        callbacks.setOnProgressListener(new EmptyDownloadListener(this));
        // HttpManager is configured before downloadToFile is called. The int connect timeout is
        // cast to long for its setter.
        HttpManager.getInstance();
        HttpManager.setConnectTimeout((long) getConnectTimeout());
        HttpManager.getInstance();
        HttpManager.setRetryCount(getRetryCount());
        HttpManager.getInstance();
        HttpManager.setReadTimeout(getReadTimeout());
        HttpManager.getInstance();
        HttpManager.downloadToFile(url, getUserAgent(), uri, getCookies(), callbacks, this.context);
    }

    @Override
    public final byte[] getBytes(String url) {
        // Passes a read timeout of 30. openStream passes -1 instead, so requestAsync uses
        // getReadTimeout().
        return fetchBytes(url, 30);
    }

    private byte[] fetchBytes(String url, int timeout) {
        ResponseData result = new ResponseData();
        ResultMessage resultMessage = new ResultMessage(-90);
        // result gets bytes only through ByteArrayResultHandler.onSuccess; an error changes just
        // the message code, to -9.
        requestAsync(url, new ByteArrayResultHandler(this, result, resultMessage), timeout);
        checkResult(resultMessage);
        return result.getBytes();
    }

    private void requestAsync(String url, ResponseCallback<ResponseData> callback, int timeout) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }
        ErrorLogger.logInfo("url: " + url);
        UrlValidator.validate(url);
        // downloadToBuffer fills buffer, and ContentCompleteListener hands it to the callback when
        // the request finishes with code 0.
        ResponseData buffer = new ResponseData();
        StringBuilder sb = new StringBuilder();
        RequestCallbacks callbacks = new RequestCallbacks(DownloadApi.getClient());
        callbacks.setOnConnectListener(new ConnectStatusNotifier(this, callback));
        callbacks.setOnHttpStatusListener(new HttpStatusChecker(this, this.context, url, callback));
        callbacks.setOnDataListener(new RequestChunkAppender(this, sb));
        callbacks.setOnFinishListener(new ContentCompleteListener(this, callback, buffer, sb));
        callbacks.setOnErrorListener(new ErrorReporter(this, callback));
        callbacks.setOnProgressListener(new EmptyProgressListener(this));
        HttpManager.getInstance();
        HttpManager.setConnectTimeout((long) getConnectTimeout());
        HttpManager.getInstance();
        HttpManager.setRetryCount(getRetryCount());
        HttpManager.getInstance();
        // A timeout of 0 or less selects the default. For example, -1 from getString gives
        // getReadTimeout(), while 30 from getBytes is used as is.
        HttpManager.setReadTimeout(timeout <= 0 ? getReadTimeout() : timeout);
        HttpManager.getInstance();
        HttpManager.downloadToBuffer(url, getUserAgent(), buffer, getCookies(), callbacks, this.context);
    }

    @Override
    public final String getString(String url) {
        StringBuilder sb = new StringBuilder();
        ResultMessage resultMessage = new ResultMessage(-90);
        // TextDecoder decodes the buffered bytes as UTF-8 and forwards the String to
        // StringResultHandler, which appends it to sb and sets code 0. An error or an undecodable
        // body sets -9.
        StringResultHandler responseCallback = new StringResultHandler(this, sb, resultMessage);
        TextDecoder responseCallback2 = new TextDecoder(this, "UTF-8", responseCallback);
        requestAsync(url, responseCallback2, -1);
        checkResult(resultMessage);
        return sb.toString();
    }

    @Override
    public final InputStream getStream(String url) {
        return openStream(url);
    }

    public final InputStream openStream(String url) {
        byte[] bytes = fetchBytes(url, -1);
        // No bytes yield a null stream, not an empty one.
        return bytes != null ? new BufferedInputStream(new ByteArrayInputStream(bytes)) : null;
    }

    @Override
    public final Document getDocument(String url) {
        // parseDocument is the static helper that DocumentParser also uses; here it may receive
        // null from openStream.
        return parseDocument(openStream(url));
    }

    @Override
    public final void getDocumentAsync(String url, ResponseCallback<Document> callback) {
        // No ResultMessage is involved; the Document reaches the callback from DocumentParser once
        // the buffered request finishes.
        requestAsync(url, new DocumentParser(this, callback), -1);
    }
}
