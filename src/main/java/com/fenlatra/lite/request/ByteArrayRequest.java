/*
 * Queued and cached like any other request, but hands back the response body untouched, leaving
 * parsing to the caller, for instance Fetcher.parseBytes.
 */
package com.fenlatra.lite.request;

import com.fenlatra.lite.g.d.cache.ExpiringCacheRequest;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.NetworkResponse;

/**
 * A request whose reply is kept as raw bytes.
 */
public class ByteArrayRequest extends ExpiringCacheRequest<byte[]> {
    public ByteArrayRequest(HttpMethod method, String url) {
        // The tag is the current time, so two requests made in the same millisecond share a tag
        // and one cancelAll call drops both.
        this(System.currentTimeMillis(), method, url);
    }

    public ByteArrayRequest(long tag, HttpMethod method, String url) {
        super(tag, method, url, false);
    }

    @Override
    public byte[] parseNetworkResponse(NetworkResponse response) {
        return response == null ? null : response.getData();
    }
}
