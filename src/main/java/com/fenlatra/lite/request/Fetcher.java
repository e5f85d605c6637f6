/*
 * Four blocking helpers each build one request type, queue it on the given RequestQueue and wait
 * on a RequestFuture for the parsed value. The nested PtlRequest and BitmapRequest turn the raw
 * body into a protocol reply or a Bitmap, while TextRequest does the same for text. parseBytes
 * runs the protocol parsing on bytes already in hand. Every path turns missing input or missing
 * data into null rather than an exception.
 */
package com.fenlatra.lite.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenlatra.lite.g.d.cache.ExpiringCacheRequest;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.NetworkResponse;
import com.fenlatra.lite.request2.RequestFuture;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ByteResponseReader;
import com.fenlatra.lite.response.ResponseParser;

import org.apache.http.HttpEntity;

/**
 * Blocking fetches through the shared request queue (with its disk cache). GET requests are
 * answered from the disk cache while the stored reply is fresh (by its Cache-Control or Expires
 * headers; images never expire) and from the network otherwise; POSTs always go to the network.
 * Each call waits for the reply, so none may run on the main thread. The tag marks the request so
 * that the caller can cancel it with {@code RequestQueue.cancelAll(tag)}; a cancelled or failed
 * fetch gives null.
 */
public final class Fetcher {
    private Fetcher() {
    }

    /** Fetches a protocol URL and parses the binary reply; null when nothing came back. */
    public static BookInfo.ParseResult fetchPtlAction(RequestQueue queue, long tag, String url) {
        // A missing queue or URL returns null before any request is made, so the caller sees the
        // same null as for a failed fetch.
        if (queue == null || url == null) {
            return null;
        }
        PtlRequest request = new PtlRequest(tag, HttpMethod.GET, url, null);
        // Every helper takes the same three steps: wrap the request in a future, queue it, then
        // wait on the future; only the request type and its parse step differ.
        RequestFuture<BookInfo.ParseResult> future = new RequestFuture<BookInfo.ParseResult>(request);
        queue.add(request);
        return future.get();
    }

    /** Posts a form (or file) body to a protocol URL and parses the binary reply. */
    public static BookInfo.ParseResult postForm(RequestQueue queue, long tag, String url, HttpEntity entity) {
        if (queue == null || url == null) {
            return null;
        }
        PtlRequest request = new PtlRequest(tag, HttpMethod.POST, url, entity);
        RequestFuture<BookInfo.ParseResult> future = new RequestFuture<BookInfo.ParseResult>(request);
        queue.add(request);
        return future.get();
    }

    /** Fetches an image; null when it could not be loaded or decoded. */
    public static Bitmap fetchBitmap(RequestQueue queue, long tag, String url) {
        if (queue == null || url == null) {
            return null;
        }
        BitmapRequest request = new BitmapRequest(tag, url);
        RequestFuture<Bitmap> future = new RequestFuture<Bitmap>(request);
        queue.add(request);
        return future.get();
    }

    /** Fetches a page as text in the given charset. */
    public static String fetchText(RequestQueue queue, long tag, String url, String charset) {
        if (queue == null || url == null) {
            return null;
        }
        TextRequest request = new TextRequest(tag, HttpMethod.GET, url, charset);
        RequestFuture<String> future = new RequestFuture<String>(request);
        queue.add(request);
        return future.get();
    }

    /** Parses a stored binary reply; null for no data. */
    public static Object parseBytes(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // Uses the same parsing as PtlRequest.parseNetworkResponse, so stored bytes and a fresh
        // reply give the same kind of result.
        return ResponseParser.parseMessage(new ByteResponseReader(data));
    }

    /** A protocol request: GET, or POST with the given body; the reply is parsed. */
    static final class PtlRequest extends ExpiringCacheRequest<BookInfo.ParseResult> {
        /**
         * Handed out only through getBody; null for the GET requests that fetchPtlAction builds.
         */
        private final HttpEntity body;

        PtlRequest(long tag, HttpMethod method, String url, HttpEntity body) {
            super(tag, method, url, method != HttpMethod.GET);
            // The last flag is true for every method except GET, so the POSTs from postForm and
            // the GETs from fetchPtlAction are built differently.
            this.body = body;
        }

        @Override
        public HttpEntity getBody() {
            return body;
        }

        @Override
        public BookInfo.ParseResult parseNetworkResponse(NetworkResponse response) {
            byte[] data = response == null ? null : response.getData();
            // An empty body is treated like no reply, so the parser never sees a zero-length
            // buffer.
            if (data == null || data.length == 0) {
                return null;
            }
            return ResponseParser.parseMessage(new ByteResponseReader(data));
        }
    }

    /** An image request; the bytes are decoded into a bitmap. */
    static final class BitmapRequest extends ExpiringCacheRequest<Bitmap> {
        BitmapRequest(long tag, String url) {
            // Always a GET with the flag false, the same as ByteArrayRequest, TextRequest and
            // XmlRequest.
            super(tag, HttpMethod.GET, url, false);
        }

        @Override
        public Bitmap parseNetworkResponse(NetworkResponse response) {
            byte[] data = response == null ? null : response.getData();
            if (data == null || data.length == 0) {
                return null;
            }
            // decodeByteArray returns null for data that is not an image, and an image too large
            // for the heap is caught below, so both end as null instead of an exception.
            try {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
    }
}
