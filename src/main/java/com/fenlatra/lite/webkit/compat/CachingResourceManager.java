/*
 * Serves WebView resource requests from a disk cache keyed by a hash of the URL. It goes to the
 * network when the cached copy is missing or expired, or when a non-image URL is reloaded.
 * loadResponse checks the file and its CacheDatabase row. On a miss it queues a CacheRequest on
 * the shared RequestQueue and reads the result through a future, then saveToCache writes the body
 * to disk and records its mime type, encoding and an expiry taken from the Cache-Control max-age.
 * setRequestQueue must be called before loadResponse fetches or cancel runs, because requestQueue
 * is used without a null check.
 */
package com.fenlatra.lite.webkit.compat;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.nd.android.pandareaderlib.util.HashUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.http.ContentTypeInfo;
import com.fenlatra.lite.http.HttpUtils;
import com.fenlatra.lite.request2.HttpMethod;
import com.fenlatra.lite.request2.NetworkResponse;
import com.fenlatra.lite.request2.Request;
import com.fenlatra.lite.request2.RequestFuture;
import com.fenlatra.lite.request2.RequestQueue;
import com.fenlatra.lite.g.d.cache.ExpiringCacheRequest;
import com.fenlatra.lite.storage.CacheDatabase;
import com.fenlatra.lite.storage.CacheEntry;
import com.fenlatra.lite.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(11)
final class CachingResourceManager implements WebResourceManager {

    /**
     * Non-static so it can pass the outer startTime as the request tag, which is what lets cancel
     * reach every request this manager queued.
     */
    final class CacheRequest extends ExpiringCacheRequest {

        /**
         * Collects the headers of every response this request parses; loadResponse reads it back
         * through getHeaders to find max-age.
         */
        private Map<String, String> headers = new HashMap<String, String>();

        public CacheRequest(String url, boolean reloadFlag) {
            super(startTime, HttpMethod.GET, url, reloadFlag);
        }

        @Override
        protected final String getDefaultSubdirectory() {
            return "web_1.00/";
        }

        @Override
        public final Object parseNetworkResponse(NetworkResponse response) {
            return parseResponse(response);
        }

        public final WebResourceResponse parseResponse(NetworkResponse response) {
            // A missing Content-Type falls back to application/octet-stream, and a missing charset
            // to gb2312.
            ContentTypeInfo typeInfo = HttpUtils.parseContentType(response.getHeaders(), "application/octet-stream", "gb2312");
            // ByteArrayInputStream supports reset() back to position 0, which saveToCache relies
            // on after copying the body to disk.
            ByteArrayInputStream input = new ByteArrayInputStream(response.getData());
            headers.putAll(response.getHeaders());
            return new WebResourceResponse(typeInfo.getMimeType(), typeInfo.getCharset(), input);
        }

        @Override
        public final Map<String, String> getHeaders() {
            return headers;
        }

    }

    final class WebResourceTask extends RequestFuture<WebResourceResponse> {

        public WebResourceTask(Request<WebResourceResponse> request) {
            super(request);
        }

    }

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final WebContext context;
    private final Handler handler;
    private RequestQueue requestQueue;
    private final long startTime = System.currentTimeMillis();

    public CachingResourceManager(WebContext context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void setRequestQueue(RequestQueue queue) {
        requestQueue = queue;
    }

    @Override
    public final WebResourceResponse loadResponse(String targetUrl, boolean reloadFlag) {
        // The hash names both the cache file and the database row, so one URL maps to one file and
        // one row.
        String hash = HashUtils.hash(targetUrl);
        boolean imageFlag = HttpUtils.isImageUrl(targetUrl);
        String pathname = FileResolver.resolvePath("cache/web/" + hash);
        File file = new File(pathname);
        CacheEntry entry = CacheDatabase.getInstance().queryEntry(hash);
        WebResourceResponse response = null;
        // Fetch when a non-image URL is reloaded, the file or row is missing, or the row's expiry
        // has passed; an expireTime equal to now counts as expired. Images ignore the reload flag
        // and are served from disk while fresh.
        if ((!imageFlag && reloadFlag)
                || !file.exists()
                || entry == null
                || entry.expireTime <= System.currentTimeMillis()) {
            // After cancel nothing is fetched and null is returned, which leaves the WebView to
            // load the URL itself.
            if (!cancelled.get()) {
                CacheRequest request = new CacheRequest(targetUrl, reloadFlag);
                // The future wraps the request before it is queued; get() supplies the parsed
                // WebResourceResponse or null.
                WebResourceTask future = new WebResourceTask(request);
                requestQueue.add(request);
                response = future.get();

                final Map<String, String> headers = request.getHeaders();
                // max-age is read before the fallback below, so headers parsed from the stale
                // entry do not affect the expiry.
                long age = parseMaxAge(headers);

                // With no network result, the request's own cached entry (a request2 CacheEntry,
                // not the storage one) is rebuilt and parsed into a response instead.
                if (response == null) {
                    com.fenlatra.lite.request2.CacheEntry cacheEntry = request.getCacheEntry();
                    if (cacheEntry != null) {
                        NetworkResponse cached = new NetworkResponse(cacheEntry.getHeaders(), cacheEntry.getData());
                        response = request.parseResponse(cached);
                    }
                }
                // The response is written back even when age is 0, which makes its row expire at
                // once and forces a fetch on the next load.
                saveToCache(hash, file, response, age);
            }
        } else {
            // Cache hit: the file is streamed with the mime type and encoding recorded when it was
            // saved; if the file has vanished, the error is printed and null is returned.
            try {
                String mimeType;
                String encoding;
                if (entry != null) {
                    mimeType = entry.mimeType;
                    encoding = entry.encoding;
                } else {
                    mimeType = "text/html";
                    encoding = "utf-8";
                }
                response = new WebResourceResponse(mimeType, encoding, new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * A null response stores nothing; otherwise the expiry is now plus age seconds, e.g. age 600
     * gives now + 600000 ms, and the stream is copied in 4096-byte chunks.
     */
    private static void saveToCache(String hash, File file, WebResourceResponse response, long age) {
        if(response == null) {
            return;
        }
        long expire = System.currentTimeMillis() + age * 1000L;
        CacheEntry entry = new CacheEntry(file.getAbsolutePath(), response.getMimeType(), response.getEncoding(), expire);
        // The row is saved before the file is written, so a write failure caught below still
        // leaves a row for this path.
        CacheDatabase.getInstance().saveEntry(hash, entry);

        InputStream input = response.getData();
        if(input != null) {
            try {
                // Parent directories are created first so the first write into cache/web/ can open
                // the file.
                FileUtils.makeDirs(file.getParentFile());
                FileOutputStream os = new FileOutputStream(file);
                byte[] read = new byte[4096];
                int count;
                while ((count = input.read(read)) != -1) {
                    os.write(read, 0, count);
                }
                os.flush();
                os.close();
                // 写入文件后重置数据流，供 WebView 继续读取
                input.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the max-age seconds read from the exact "Cache-Control" key, or 0 when the headers,
     * the key or a parsable value are missing. Example: "no-cache, max-age=3600" splits into
     * "no-cache" and " max-age=3600"; after trimming, substring(8) drops "max-age=" and yields
     * 3600.
     */
    private static long parseMaxAge(Map<String, String> headers) {
        long age = 0;
        if (headers != null && !headers.isEmpty()) {
            String cacheControl = headers.get("Cache-Control");
            try {
                if (!TextUtils.isEmpty(cacheControl)) {
                    String[] parts = cacheControl.split(",");
                    if (parts != null && parts.length > 0) {
                        for (int i = 0; i < parts.length; i++) {
                            String directive = parts[i].trim();
                            if (directive.startsWith("max-age")) {
                                // A malformed value such as "max-age=abc" throws before age is
                                // assigned, so the catch leaves it at 0.
                                age = Long.parseLong(directive.substring(8));
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return age;
    }

    @Override
    public final void cancel() {
        // The flag is set before the queue is cancelled, so later loadResponse calls skip
        // fetching; compareAndSet leaves repeated cancels harmless for the flag.
        cancelled.compareAndSet(false, true);
        requestQueue.cancelAll(startTime);
    }

}
