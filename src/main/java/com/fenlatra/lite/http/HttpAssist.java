/*
 * Wraps a pooled Apache HttpClient for Android. The private constructor sets fixed connection,
 * header and 10-second timeout defaults. create then sets the content charset, raises the timeouts
 * to 30 seconds and picks a proxy route from the current network. Requests pass through
 * interceptors that reject calls made on the main looper thread, ask for gzip and ensure the
 * context holds a progress listener. Responses with an entity are wrapped for gzip decoding when
 * Content-Encoding lists gzip, then for byte counting when a listener is present. The five
 * interceptor instances are static and shared by every client, and callers must call shutdown
 * themselves, since finalize only reports a missed call.
 */
package com.fenlatra.lite.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Looper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.ProxySelector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public final class HttpAssist {

    /**
     * These interceptors hold no per-request state, which lets a single instance serve every
     * client's processor at once.
     */
    private static final HttpRequestInterceptor MAIN_THREAD_GUARD;
    private static final HttpRequestInterceptor ACCEPT_ENCODING_INTERCEPTOR;
    private static final HttpRequestInterceptor PROGRESS_INTERCEPTOR;
    private static final HttpResponseInterceptor GZIP_RESPONSE_INTERCEPTOR;
    private static final HttpResponseInterceptor PROGRESS_RESPONSE_INTERCEPTOR;

    static {
        MAIN_THREAD_GUARD = new MainThreadGuardInterceptor();
        ACCEPT_ENCODING_INTERCEPTOR = new AcceptEncodingInterceptor();
        PROGRESS_INTERCEPTOR = new ProgressAttributeInterceptor();
        GZIP_RESPONSE_INTERCEPTOR = new GzipResponseInterceptor();
        PROGRESS_RESPONSE_INTERCEPTOR = new ProgressResponseInterceptor();
    }

    public static HttpAssist create(Context context, String charset) {
        final HttpAssist ha = new HttpAssist();
        // Replaces the content charset that the constructor set to HTTP.DEFAULT_CONTENT_CHARSET.
        ha.client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, charset);
        // Each of the three 30 * 1000 = 30000 ms values overrides the 10-second default from the
        // constructor: waiting for a pooled connection, waiting for data on the socket, and
        // opening the connection.
        ha.client.getParams().setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 30 * 1000);
        ha.client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30 * 1000);
        ha.client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
        // Without the mobile proxy, the JVM's proxy setting (http.proxyHost/http.proxyPort, read at
        // each request) decides; with none set the client connects directly.
        final HttpHost proxyHost = resolveProxy(context);
        // A non-null host means a mobile connection without Wi-Fi, and then every request is
        // routed through that host.
        if (proxyHost != null) {
            ha.client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
        } else {
            ha.client.setRoutePlanner(new ProxySelectorRoutePlanner(
                    ha.client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        }
        return ha;
    }

    /** Returns the default proxy when on a mobile connection, or null on Wi-Fi. */
    private static HttpHost resolveProxy(Context context) {
        // Any exception in this block, including a NullPointerException when no
        // ConnectivityManager is returned, is printed and treated as no proxy.
        try {
            final ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi is tested first, so a device with both Wi-Fi and mobile connected gets no
            // explicit proxy.
            final NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
                return null;
            }
            final NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
                final String host = Proxy.getDefaultHost();
                final int port = Proxy.getDefaultPort();
                return new HttpHost(host, port);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private final ConfiguredHttpClient client;
    /**
     * Set by shutdown and read only by finalize, to detect an instance dropped without shutdown.
     */
    private final AtomicBoolean closed;

    private HttpAssist() {
        final HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.DEFAULT_CONTENT_CHARSET);
        // With expect-continue off, request bodies are sent at once instead of waiting for a 100
        // Continue reply.
        params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
        // The per-route limit equals the total limit of 10, so requests to a single host can take
        // the whole pool.
        params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(10));
        params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 10);
        params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, 10 * 1000);
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
        params.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 4 * 1024);
        // Pooled connections are reused without a liveness test, so one closed by the server
        // surfaces as an I/O error, which the retry handler below may retry.
        params.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager lets several threads call execute on one client, each leasing
        // its own pooled connection.
        final ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);
        this.client = new ConfiguredHttpClient(cm, params);
        this.closed = new AtomicBoolean(false);
    }

    /**
     * Only reports a missed shutdown call; it does not release the pool itself.
     */
    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        // Still false here means shutdown never ran on this instance before it became unreachable.
        if (!closed.get()) {
            new IllegalStateException("HttpAssist has created, but never closed.").printStackTrace();
        }
    }

    public final void shutdown() {
        // Only the flag is guarded; the pool shutdown runs on every call, including repeated ones.
        closed.compareAndSet(false, true);
        client.getConnectionManager().shutdown();
    }

    public final HttpResponse execute(HttpUriRequest request) throws IOException {
        // Passes no context, so the client builds a fresh one through createHttpContext for each
        // call, and the progress attribute starts unset.
        return client.execute(request);
    }

    final static class ConfiguredHttpClient extends DefaultHttpClient {

        public ConfiguredHttpClient() {
        }

        public ConfiguredHttpClient(ClientConnectionManager conman, HttpParams params) {
            super(conman, params);
        }

        @Override
        protected final HttpContext createHttpContext() {
            // SyncBasicHttpContext synchronizes attribute get and set, so interceptors and caller
            // threads can share the context.
            final HttpContext context = super.createHttpContext();
            return new SyncBasicHttpContext(context);
        }

        @Override
        protected final BasicHttpProcessor createHttpProcessor() {
            // Custom interceptors run after the defaults and in the order added. The main-thread
            // guard therefore rejects before any header is added. On responses, gzip wraps the
            // entity first and progress wraps that wrapper, so the counted bytes are decompressed
            // bytes.
            final BasicHttpProcessor processor = super.createHttpProcessor();
            processor.addRequestInterceptor(MAIN_THREAD_GUARD);
            processor.addRequestInterceptor(ACCEPT_ENCODING_INTERCEPTOR);
            processor.addRequestInterceptor(PROGRESS_INTERCEPTOR);
            processor.addResponseInterceptor(GZIP_RESPONSE_INTERCEPTOR);
            processor.addResponseInterceptor(PROGRESS_RESPONSE_INTERCEPTOR);
            return processor;
        }

        @Override
        protected final HttpRequestRetryHandler createHttpRequestRetryHandler() {
            // Allows up to 3 retries after I/O errors; true also retries requests whose body was
            // already fully sent, so a non-idempotent request can reach the server more than once.
            return new DefaultHttpRequestRetryHandler(3, true);
        }

    }

    final static class MainThreadGuardInterceptor implements HttpRequestInterceptor {

        @Override
        public final void process(HttpRequest request, HttpContext context) {
            // Threads without a looper get null and pass; only the thread that owns the main
            // looper is rejected, with an unchecked exception thrown out of execute.
            final Looper looper = Looper.myLooper();
            if (looper != null && looper == Looper.getMainLooper()) {
                throw new RuntimeException("This thread forbids HTTP requests.");
            }
        }

    }

    final static class AcceptEncodingInterceptor implements HttpRequestInterceptor {

        @Override
        public final void process(HttpRequest request, HttpContext context) {
            // A caller-supplied Accept-Encoding, for example identity, is kept unchanged.
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }

    }

    final static class GzipResponseInterceptor implements HttpResponseInterceptor {

        @Override
        public final void process(HttpResponse response, HttpContext context) {
            final HttpEntity entity = response.getEntity();
            final Header encoding;
            // The header is assigned inside the condition, so a response without Content-Encoding
            // is left untouched.
            if (entity != null && (encoding = entity.getContentEncoding()) != null) {
                final HeaderElement[] encodingElements = encoding.getElements();
                // Looping over the elements catches lists such as "deflate, gzip"; the first gzip
                // match wraps once and returns.
                for (HeaderElement element : encodingElements) {
                    if (element.getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipDecompressingEntity(entity));
                        return;
                    }
                }
            }
        }

    }

    final static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(HttpEntity wrappedEntity) {
            super(wrappedEntity);
        }

        /** Peeks at the first two bytes and only decompresses when they carry the gzip magic number. */
        @Override
        public final InputStream getContent() throws IOException {
            // A pushback buffer of 2 restores the peeked bytes, so the caller reads the body from
            // its first byte whether or not it is decompressed.
            final PushbackInputStream source = new PushbackInputStream(super.getContent(), 2);
            final byte[] header = new byte[2];
            // read can return fewer than 2 bytes, or -1 on an empty body, so only the bytes
            // actually read are pushed back.
            final int len = source.read(header);
            if (len > 0) {
                source.unread(header, 0, len);
            }
            // Combines the bytes little-endian: 0x1f then 0x8b gives 0x8b1f, which equals
            // GZIPInputStream.GZIP_MAGIC.
            final int head = ((int) header[0] & 0xFF) | (((int) header[1] << 8) & 0xFF00);
            // When len is 1, header[1] keeps its initial 0, so the len == 2 test stops a one-byte
            // body from being taken as gzip.
            final boolean isGZipped = (len == 2) && (GZIPInputStream.GZIP_MAGIC == head);
            // A body labelled gzip that lacks the magic bytes is returned raw rather than failing
            // in GZIPInputStream.
            return isGZipped ? new GZIPInputStream(source) : source;
        }

        @Override
        public final long getContentLength() {
            // -1 means unknown length, because the decompressed size differs from the
            // Content-Length sent; this also applies when the body passed through raw.
            return -1;
        }

    }

    final static class ProgressAttributeInterceptor implements HttpRequestInterceptor {

        @Override
        public final void process(HttpRequest request, HttpContext context) {
            // Without a context there is nowhere to store the listener, so the request proceeds
            // unchanged.
            if (context == null) {
                return;
            }
            final Object callback = context.getAttribute("http.assist_progress");
            // A listener the caller already stored is kept; the no-op one only fills an empty
            // slot, so the response interceptor finds a listener.
            if (callback == null) {
                context.setAttribute("http.assist_progress", new NoopProgressListener());
            }
        }

    }

    final static class ProgressResponseInterceptor implements HttpResponseInterceptor {

        @Override
        public final void process(HttpResponse response, HttpContext context) {
            if (context == null) {
                return;
            }
            final Object attri = context.getAttribute("http.assist_progress");
            // instanceof is already false for null; an attribute of any other type leaves the
            // response unwrapped.
            if (attri == null || !(attri instanceof ProgressListener)) {
                return;
            }
            final ProgressListener callback = (ProgressListener) attri;
            final HttpEntity entity = response.getEntity();
            if (entity == null) {
                return;
            }
            response.setEntity(new ProgressEntity(entity, callback));
        }

    }

    final static class ProgressEntity extends HttpEntityWrapper {

        private final ProgressListener mCallback;

        public ProgressEntity(HttpEntity wrappedEntity, ProgressListener callback) {
            super(wrappedEntity);
            this.mCallback = callback;
        }

        @Override
        public final InputStream getContent() throws IOException {
            final InputStream raw = super.getContent();
            // Inside the gzip wrapper this is -1. Without gzip it is the wrapped entity's length,
            // for example 2048 for a Content-Length of 2048.
            final long total = getContentLength();
            return new ProgressInputStream(raw, total, mCallback);
        }

    }

    /** Counts the bytes read through it. */
    final static class ProgressInputStream extends FilterInputStream {

        private final long totalLength;
        private final ProgressListener listener;
        /**
         * Running count of bytes handed to the reader, starting at 0.
         */
        private long bytesRead;

        protected ProgressInputStream(InputStream inputStream, long totalLength,
                ProgressListener listener) {
            super(inputStream);
            this.totalLength = totalLength;
            this.listener = listener;
            this.bytesRead = 0;
        }

        @Override
        public final int read() throws IOException {
            int b = super.read();
            // The end-of-stream value -1 is not counted.
            if (b >= 0) {
                bytesRead++;
            }
            return b;
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws IOException {
            int cnt = super.read(buffer, offset, length);
            // Zero or -1 results add nothing; reads of 1024, 1024 and 500 leave 2548. read(byte[])
            // from FilterInputStream calls this method and is counted, but skip goes straight to
            // the wrapped stream and is not.
            if (cnt > 0) {
                bytesRead += cnt;
            }
            return cnt;
        }

    }

    /**
     * Has no members, because the interface declares none; it is the listener
     * ProgressAttributeInterceptor installs.
     */
    final static class NoopProgressListener implements ProgressListener {

    }

}
