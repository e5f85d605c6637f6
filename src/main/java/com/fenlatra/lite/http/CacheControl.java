/*
 * Immutable holder of Cache-Control values: every field is set once in the constructor and only
 * read afterwards. It does no parsing and no freshness check itself.
 */
package com.fenlatra.lite.http;

/**
 * The directives of a Cache-Control header that the request cache honours: max-age (seconds),
 * no-cache, no-store, must-revalidate and proxy-revalidate.
 */
public final class CacheControl {
    /**
     * Kept as passed in; this class gives no special value for a header without max-age.
     */
    private final long maxAge;
    private final boolean noCache;
    private final boolean noStore;
    private final boolean mustRevalidate;
    private final boolean proxyRevalidate;

    public CacheControl(long maxAge, boolean noCache, boolean noStore, boolean mustRevalidate,
            boolean proxyRevalidate) {
        this.maxAge = maxAge;
        this.noCache = noCache;
        this.noStore = noStore;
        this.mustRevalidate = mustRevalidate;
        this.proxyRevalidate = proxyRevalidate;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public boolean isNoCache() {
        return noCache;
    }

    public boolean isNoStore() {
        return noStore;
    }

    public boolean isMustRevalidate() {
        return mustRevalidate;
    }

    public boolean isProxyRevalidate() {
        return proxyRevalidate;
    }
}
