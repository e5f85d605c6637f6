/*
 * Abstract base that stores the context and the URL at construction for its subclasses. It leaves
 * onHttpStatus, the only callback it declares, for them to implement.
 */
package com.baidu.shucheng91.download;

import android.content.Context;

import com.nd.network.http.RequestCallbacks;

/**
 * Base of the HTTP-status listeners of the downloaders: it keeps the context and the URL of the
 * request it watches.
 */
abstract class HttpRequestBase implements RequestCallbacks.OnHttpStatusListener {
    protected final Context context;
    protected final String url;

    HttpRequestBase(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public abstract void onHttpStatus(int sessionId, int httpStatus);
}
