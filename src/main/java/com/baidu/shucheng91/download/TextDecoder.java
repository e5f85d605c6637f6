package com.baidu.shucheng91.download;

import android.text.TextUtils;

import com.baidu.shucheng91.download.DownloadApi.ResponseCallback;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.nd.network.http.ResponseData;

/**
 * Turns a ResponseData body into a String before passing it to the wrapped callback. Errors pass
 * through unchanged; a body that gives no text is passed on as an error.
 */
final class TextDecoder extends ResponseCallback {
    final HttpClient owner;
    private final String charset;
    private final ResponseCallback callback;

    TextDecoder(HttpClient owner, String charset, ResponseCallback callback) {
        this.owner = owner;
        this.charset = charset;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj, String str) {
        String text = null;
        byte[] bytes = ((ResponseData) obj).getBytes();
        if (bytes != null) {
            try {
                // An empty charset falls back to UTF-8. Null bytes or a decoding failure, which is
                // logged, leave the text null, and the callback gets an error.
                text = new String(bytes, TextUtils.isEmpty(this.charset) ? "UTF-8" : this.charset);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        if (this.callback != null) {
            if (text != null) {
                this.callback.onSuccess(text, str);
            } else {
                this.callback.onError(-9, null);
            }
        }
    }

    @Override
    public final void onError(int i, Exception exception) {
        if (this.callback != null) {
            this.callback.onError(i, exception);
        }
    }
}
