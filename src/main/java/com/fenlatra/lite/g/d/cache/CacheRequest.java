/*
 * Request base whose content type and priority depend on whether HttpUtils.isImageUrl accepts the
 * URL.
 */
package com.fenlatra.lite.g.d.cache;

import android.text.TextUtils;

import com.fenlatra.lite.http.HttpUtils;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.Priority;
import com.fenlatra.lite.request2.Request;

public abstract class CacheRequest<T> extends Request<T> {
    public CacheRequest(HttpMethod method, String url, boolean shouldCache) {
        super(method, url, shouldCache);
    }

    protected String getDefaultSubdirectory() {
        return "other/";
    }

    @Override
    public final String getBodyContentType() {
        // Image URLs get "images/", and other URLs get the subclass subdirectory; an empty
        // subdirectory falls back to Request's content type.
        String sub = HttpUtils.isImageUrl(getUrl()) ? "images/" : getDefaultSubdirectory();
        return TextUtils.isEmpty(sub) ? super.getBodyContentType() : sub;
    }

    protected Priority getDefaultPriority() {
        return Priority.DEFAULT;
    }

    @Override
    public final Priority getPriority() {
        // Image URLs are forced to ALIVEALWAYS. If the subclass hook returns null or DEFAULT, the
        // choice goes to Request's own priority.
        Priority priority = HttpUtils.isImageUrl(getUrl()) ? Priority.ALIVEALWAYS : getDefaultPriority();
        return priority == null || priority == Priority.DEFAULT ? super.getPriority() : priority;
    }
}
