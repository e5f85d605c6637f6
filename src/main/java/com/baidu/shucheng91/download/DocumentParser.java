/*
 * Adapts a byte-level response into a Document callback for HttpClient.getDocumentAsync. The
 * ResponseData bytes are parsed through HttpClient.parseDocument and passed on with the same
 * string. Errors reach the wrapped callback unchanged.
 */
package com.baidu.shucheng91.download;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.network.http.ResponseData;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;

final class DocumentParser extends ResponseCallback {
    final HttpClient owner;
    private final ResponseCallback callback;

    DocumentParser(HttpClient owner, ResponseCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj, String str) {
        byte[] bytes = ((ResponseData) obj).getBytes();
        // When the body has no bytes, the wrapped callback receives neither success nor error.
        if (bytes != null) {
            Document document;
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new ByteArrayInputStream(bytes));
            try {
                document = HttpClient.parseDocument(bufferedInputStream);
            } catch (Throwable th) {
                ErrorLogger.logException(th);
                document = null;
            }
            this.callback.onSuccess(document, str);
        }
    }

    @Override
    public final void onProgress(int i) {
        super.onProgress(i);
    }

    @Override
    public final void onError(int i, Exception exception) {
        this.callback.onError(i, exception);
    }
}
