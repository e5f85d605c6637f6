/*
 * Decodes the whole response body into one String, using the charset fixed when the request is
 * built.
 */
package com.fenlatra.lite.request;

import com.fenlatra.lite.g.d.cache.ExpiringCacheRequest;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.NetworkResponse;

import java.io.UnsupportedEncodingException;

/**
 * A request whose reply is text in the given charset (UTF-8 when none is given). The tag marks
 * the request so that {@code RequestQueue.cancelAll(tag)} can drop it.
 */
public class TextRequest extends ExpiringCacheRequest<String> {
    private final String charset;

    public TextRequest(long tag, HttpMethod method, String url, String charset) {
        super(tag, method, url, false);
        // An empty charset name is treated like null, so "" also means UTF-8.
        this.charset = charset == null || charset.length() == 0 ? "UTF-8" : charset;
    }

    @Override
    public String parseNetworkResponse(NetworkResponse response) {
        byte[] data = response == null ? null : response.getData();
        // Only a missing body gives null; a zero-length body becomes an empty string, unlike the
        // byte-checking parsers in Fetcher.
        if (data == null) {
            return null;
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
