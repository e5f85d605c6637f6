/*
 * CacheRequest that keeps a day count given at construction and returns it from getTrafficTag.
 */
package com.fenlatra.lite.g.d.cache;

import com.fenlatra.lite.request2.HttpMethod;

public abstract class ExpiringCacheRequest<T> extends CacheRequest<T> {
    private final long expiry;

    public ExpiringCacheRequest(long days, HttpMethod method, String url, boolean shouldCache) {
        super(method, url, shouldCache);
        expiry = days;
    }

    @Override
    public final long getTrafficTag() {
        return expiry;
    }
}
