/*
 * Gathers the download plumbing in one non-instantiable class: result codes, two request-method
 * enums, callback types, accessors for the HttpManager and DownloadManager singletons, and
 * BaseDownloader. BaseDownloader leaves the requests abstract and adds aliases for them, plus
 * configuration fields for subclasses to read. A lock-based handshake lets a blocking call wait in
 * waitForResult while a callback sets the ResultMessage code or calls release. After ten minutes
 * the wait gives up, and a code still at CODE_PENDING becomes CODE_FAILED.
 */
package com.baidu.shucheng91.download;

import android.os.Looper;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.common.ResultMessage;
import com.nd.net.download.DownloadManager;
import com.nd.network.http.HttpManager;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The app's download API: the callback types, the request methods and the base of the two
 * downloaders ({@link ResourceDownloader} over com.nd.net.download and {@link HttpClient} over
 * com.nd.network.http). Downloaders are obtained through {@link DownloadFileNames}.
 */
public final class DownloadApi {
    /** Code a blocking call's result keeps until a callback sets the real one. */
    public static final int CODE_PENDING = -90;
    /** Code of a failed request. */
    public static final int CODE_FAILED = -9;

    private DownloadApi() {
    }

    /** The request method of a downloader. */
    public enum RequestMethod {
        /**
         * The constants are lowercase, so name() gives "get" and "post".
         */
        get, post
    }

    /** Same as {@link RequestMethod}. */
    public enum Method {
        /**
         * A separate type from RequestMethod; values of one do not convert to the other.
         */
        get, post
    }

    /** Receives the outcome of an asynchronous request. */
    public static abstract class ResponseCallback<T> {
        /** result is the request's payload; text is any text the server sent with it. */
        public abstract void onSuccess(Object result, String text);

        /** Progress in percent (file downloads), or the session id once connected. */
        public void onProgress(int progress) {
        }

        public abstract void onError(int errorCode, Exception exception);
    }

    /** Receives the progress of a blocking download, in percent. */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /** The HTTP helper behind {@link HttpClient}. */
    public static HttpManager getClient() {
        // Returns the shared instance on each call; callers do not own it.
        return HttpManager.getInstance();
    }

    /** The download manager behind {@link ResourceDownloader}. */
    public static DownloadManager getSessionHandler() {
        return DownloadManager.getInstance();
    }

    /** Forgets a finished session; a session still running is stopped. */
    public static void removeSession(int sessionId) {
        // Delegates to HttpManager.stop with the given session id.
        HttpManager.stop(sessionId);
    }

    /**
     * A downloader: blocking and asynchronous file, byte, text, stream and XML requests. The
     * blocking forms wait on the calling thread, which must not be the main thread.
     */
    public static abstract class BaseDownloader {
        /**
         * A private monitor shared by release and waitForResult, so waiting never locks the
         * downloader object itself.
         */
        private final Object lock = new Object();
        /**
         * waitForResult notes this count when it starts and stops when it changes, so any release
         * during the wait ends it. A release made before the wait started is not seen.
         */
        private int releaseCount;
        /**
         * Defaults in milliseconds: 15 s to connect, 30 s to read, and one retry.
         */
        private int connectTimeout = 15000;
        private int readTimeout = 30000;
        private int retryCount = 1;
        /**
         * Kept apart from readTimeout despite the same default; only getTimeout reads it.
         */
        private int timeout = 30000;
        /**
         * Null until setCookies is called.
         */
        private String cookies;

        public abstract ResultMessage downloadFile(String url, String savePath);

        public abstract ResultMessage downloadFile(String url, String savePath, boolean overwrite);

        public abstract void downloadFileAsync(String url, String savePath, ResponseCallback<Integer> callback);

        public abstract void downloadFileAsync(String url, String savePath, boolean overwrite,
                ResponseCallback<Integer> callback);

        public abstract byte[] getBytes(String url);

        public abstract String getString(String url);

        public abstract InputStream getStream(String url);

        public abstract Document getDocument(String url);

        public abstract void getDocumentAsync(String url, ResponseCallback<Document> callback);

        /** Downloads into a file; the result code is 0 on success. */
        public ResultMessage downloadFile(String url, String savePath, boolean overwrite, ProgressCallback progress) {
            // The progress callback is not used here; a subclass can override this form to report
            // it.
            return downloadFile(url, savePath, overwrite);
        }

        /** Same as {@link #getBytes(String)}. */
        public byte[] download(String url) {
            return getBytes(url);
        }

        /** Same as {@link #getBytes(String)}. */
        public byte[] fetch(String url) {
            return getBytes(url);
        }

        /** Same as {@link #downloadFile(String, String)}. */
        public ResultMessage download(String url, String savePath) {
            return downloadFile(url, savePath);
        }

        /** Same as {@link #downloadFile(String, String, boolean)}. */
        public ResultMessage download(String url, String savePath, boolean overwrite) {
            return downloadFile(url, savePath, overwrite);
        }

        /** Same as {@link #downloadFile(String, String, boolean, ProgressCallback)}. */
        public ResultMessage download(String url, String savePath, boolean overwrite, ProgressCallback progress) {
            return downloadFile(url, savePath, overwrite, progress);
        }

        /** Same as {@link #downloadFileAsync(String, String, ResponseCallback)}. */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public void download(String url, String savePath, ResponseCallback callback) {
            // The raw callback is passed on unchecked, so its type argument is not enforced.
            downloadFileAsync(url, savePath, callback);
        }

        /** Fetches an XML document asynchronously; same as {@link #getDocumentAsync}. */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public void request(String url, ResponseCallback callback) {
            getDocumentAsync(url, callback);
        }

        /** Same as {@link #getStream(String)}. */
        public InputStream getInputStream(String url) {
            return getStream(url);
        }

        /** Same as {@link #getStream(String)}. */
        public InputStream openStream(String url) {
            return getStream(url);
        }

        public int getConnectTimeout() {
            return connectTimeout;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public int getReadTimeout() {
            return readTimeout;
        }

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        /** Read timeout of the resource downloader, in milliseconds. */
        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        /** Connect timeout handed to the download manager. */
        public int getRequestConfig() {
            // Returns connectTimeout, so it follows setConnectTimeout.
            return connectTimeout;
        }

        /** Retry count handed to the download manager. */
        public int getRequestOptions() {
            // Returns retryCount, so it follows setRetryCount.
            return retryCount;
        }

        /** The request mode: a plain GET. */
        public int getRequestMode() {
            return DownloadManager.MODE_GET;
        }

        public String getUserAgent() {
            // One app-wide value from ApplicationInit, the same for every downloader.
            return ApplicationInit.userAgent;
        }

        public String getCookies() {
            return cookies;
        }

        public void setCookies(String cookies) {
            this.cookies = cookies;
        }

        /** Wakes the blocking call waiting for this downloader's request. */
        protected void release() {
            synchronized (lock) {
                // The count goes up before notifyAll, so the woken waiter sees a new value.
                releaseCount++;
                lock.notifyAll();
            }
        }

        /** Same as {@link #release()}. */
        protected void finishRequest() {
            release();
        }

        /**
         * Waits until a callback has set the message's code or the request has ended, at most
         * ten minutes. A code still at {@link DownloadApi#CODE_PENDING} afterwards means the
         * request failed.
         */
        protected void waitForResult(ResultMessage message) {
            // The deadline is fixed on entry, 600000 ms ahead.
            long deadline = System.currentTimeMillis() + 10L * 60L * 1000L;
            synchronized (lock) {
                // Read under the lock, so any release after this point changes releaseCount and
                // ends the loop.
                int seen = releaseCount;
                // The loop also absorbs spurious wakeups: only a code change, a new release or the
                // deadline ends it.
                while (message.getCode() == CODE_PENDING && releaseCount == seen) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    try {
                        // Each wait lasts at most one second, so a callback that sets the code
                        // without calling release is noticed within a second.
                        lock.wait(Math.min(left, 1000L));
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for the caller; the wait then ends as if it
                        // had timed out.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // A timeout, an interrupt or a release without a code all end here; a code still at
            // -90 becomes -9.
            if (message.getCode() == CODE_PENDING) {
                message.setCode(CODE_FAILED);
            }
        }

        /** Same as {@link #waitForResult(ResultMessage)}. */
        protected void checkResult(ResultMessage message) {
            waitForResult(message);
        }

        /** Blocking requests must not run on the main thread. */
        protected void checkCallingThread() {
            Looper looper = Looper.myLooper();
            // myLooper is null on plain threads, which may block; only the main looper's thread
            // throws.
            if (looper != null && looper == Looper.getMainLooper()) {
                throw new IllegalStateException("blocking download called on the main thread");
            }
        }

        /** Parses an XML stream; null for no stream or a document that does not parse. */
        public static Document parseDocument(InputStream in) {
            if (in == null) {
                return null;
            }
            try {
                // A new factory with default settings on each call.
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } catch (Exception e) {
                // Any parse or I/O error gives null instead of an exception.
                return null;
            } finally {
                try {
                    // The stream is always closed here, so callers must not read it afterwards.
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
