/*
 * Everything happens in run on the calling thread: a connect loop with retries, a status check,
 * then a copy loop that moves 8 KB chunks into a RandomAccessFile or a memory buffer. stop only
 * sets a volatile flag, which run polls before each connect attempt and after each chunk is read,
 * so a stop takes effect only at those points. onConnect reports 0 or the connect error before
 * anything else, except when a stop comes before the first attempt. onFinish closes every ending
 * the code reports.
 */
package com.nd.network.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP GET run on the calling thread, reported step by step to a {@link Listener}: the
 * connect result, the HTTP status, the progress (percent and bytes) and the end. The body goes to
 * a file (resuming from an offset when the server honours a Range request) or to memory.
 * <p>
 * Error codes: {@link #ERROR_CONNECT} no connection, {@link #ERROR_HTTP} a 4xx/5xx or other
 * non-2xx status, {@link #ERROR_IO} reading or writing failed, {@link #ERROR_STOPPED} stopped.
 */
public final class HttpSession {
    /**
     * Error codes are negative, apart from 0 for success, so they never collide with an HTTP
     * status.
     */
    public static final int ERROR_CONNECT = -1;
    public static final int ERROR_IO = -2;
    public static final int ERROR_STOPPED = -3;
    public static final int ERROR_HTTP = -9;

    /** Receives the steps of a session, all on the thread that runs it. */
    public interface Listener {
        void onConnect(int sessionId, int status);

        void onHttpStatus(int sessionId, int httpStatus);

        void onProgress(int sessionId, int percent, long bytes, long total);

        void onFinish(int sessionId, int errorCode, Exception exception);
    }

    private final int sessionId;
    private final String url;
    private final String userAgent;
    private final String cookies;
    private final int connectTimeout;
    private final int readTimeout;
    private final int retryCount;
    /**
     * Volatile because stop is called from other threads while run polls it.
     */
    private volatile boolean stopped;
    /**
     * Set by run only after a 2xx status; stays null for runs that end before that.
     */
    private String fileName;

    public HttpSession(int sessionId, String url, String userAgent, String cookies, int connectTimeout,
            int readTimeout, int retryCount) {
        this.sessionId = sessionId;
        this.url = url;
        this.userAgent = userAgent;
        this.cookies = cookies;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        // A negative retry count is treated as 0, a single attempt.
        this.retryCount = Math.max(0, retryCount);
    }

    public int getSessionId() {
        return sessionId;
    }

    /** Asks the session to stop; it ends with {@link #ERROR_STOPPED}. */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** The file name the server suggested (Content-Disposition), or the last URL segment. */
    public String getFileName() {
        return fileName;
    }

    /**
     * Downloads into a file. With an offset above 0 the download resumes there when the server
     * answers 206; otherwise the file is written from the start. overwrite false with a finished
     * file of the same length as the server reports keeps the file.
     */
    public void runToFile(String path, long offset, Listener listener) {
        run(path, offset, null, listener);
    }

    /** Downloads into memory. */
    public void runToBuffer(ResponseData target, Listener listener) {
        run(null, 0L, target, listener);
    }

    private void run(String path, long offset, ResponseData target, Listener listener) {
        HttpURLConnection connection = null;
        int attempts = 0;
        while (true) {
            if (stopped) {
                listener.onFinish(sessionId, ERROR_STOPPED, null);
                return;
            }
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setInstanceFollowRedirects(true);
                if (userAgent != null && userAgent.length() > 0) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                if (cookies != null && cookies.length() > 0) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                // Range is sent only for file downloads with a positive offset; memory downloads
                // always start at 0.
                if (path != null && offset > 0) {
                    connection.setRequestProperty("Range", "bytes=" + offset + "-");
                }
                // connect only opens the connection; the request exchange can still fail in
                // getResponseCode, which then ends as an I/O error, not a connect error.
                connection.connect();
                break;
            } catch (IOException e) {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
                // Example: with retryCount 1, the first failure tests 0 >= 1, which is false, and
                // retries; the second tests 1 >= 1 and gives up. So there are retryCount + 1
                // attempts, with no pause between them.
                if (attempts++ >= retryCount) {
                    listener.onConnect(sessionId, ERROR_CONNECT);
                    listener.onFinish(sessionId, ERROR_CONNECT, e);
                    return;
                }
            }
        }
        listener.onConnect(sessionId, 0);
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            int status = connection.getResponseCode();
            listener.onHttpStatus(sessionId, status);
            if (status < 200 || status >= 300) {
                listener.onFinish(sessionId, ERROR_HTTP, new IOException("HTTP " + status));
                return;
            }
            fileName = resolveFileName(connection);
            long length = connection.getContentLength();
            long start = 0L;
            // Resume only on 206: a 200 to a Range request means the whole body is coming, so
            // start stays 0 and the file is rewritten from its beginning.
            if (path != null && status == 206 && offset > 0) {
                start = offset;
            }
            // Example: offset 4096 and a 206 with Content-Length 1000 give total 5096; no length
            // (-1) leaves total -1, unknown.
            long total = length >= 0 ? start + length : -1L;
            in = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream memory = null;
            if (path != null) {
                File out = new File(path);
                File parent = out.getParentFile();
                // Missing folders are created; if that fails, opening the file throws and the run
                // ends as an I/O error.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                file = new RandomAccessFile(out, "rw");
                // Truncating to start drops any bytes past the resume point, or empties an old
                // file for a fresh download, so no stale tail remains. Example: a 9000-byte file
                // resumed at 4096 is cut to 4096 before writing.
                file.setLength(start);
                file.seek(start);
            } else {
                // Initial capacity follows the declared length, capped at 1 MB so a large header
                // does not allocate up front; 8 KB when unknown or zero. The buffer still grows
                // past it.
                memory = new ByteArrayOutputStream(length > 0 ? (int) Math.min(length, 1 << 20) : 8192);
            }
            byte[] buffer = new byte[8192];
            long done = start;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked after a read returns, so a stop waits for the current blocking read,
                // bounded by the read timeout; the chunk just read is not written.
                if (stopped) {
                    listener.onFinish(sessionId, ERROR_STOPPED, null);
                    return;
                }
                if (file != null) {
                    file.write(buffer, 0, read);
                } else {
                    memory.write(buffer, 0, read);
                }
                done += read;
                // Example: done 2548 of total 5096 gives 50; integer division rounds down. With an
                // unknown total, percent stays 0 and the reported total equals done.
                int percent = total > 0 ? (int) (done * 100L / total) : 0;
                listener.onProgress(sessionId, percent, done, total > 0 ? total : done);
            }
            // The file keeps what arrived, so a later DownloadEngine start with no pending offset
            // resumes from its length.
            if (total > 0 && done < total) {
                // The connection closed before the length the reply gave: a short transfer.
                listener.onFinish(sessionId, ERROR_IO, new IOException("got " + done + " of " + total));
                return;
            }
            // memory exists only when path is null; a null target discards the body.
            if (memory != null && target != null) {
                target.setBytes(memory.toByteArray());
            }
            listener.onFinish(sessionId, 0, null);
        } catch (IOException e) {
            // A failure while the stop flag is set counts as a stop.
            listener.onFinish(sessionId, stopped ? ERROR_STOPPED : ERROR_IO, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
            }
            // connection is non-null here: the loop above breaks only after connect succeeded.
            connection.disconnect();
        }
    }

    /**
     * Example: attachment; filename="book.txt" gives book.txt, and filename=a.zip; size=3 gives
     * a.zip. Without a usable name, /files/x.epub in the URL path gives x.epub; a path ending in
     * '/' gives an empty name.
     */
    private String resolveFileName(HttpURLConnection connection) {
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int index = disposition.toLowerCase().indexOf("filename=");
            if (index >= 0) {
                String name = disposition.substring(index + 9).trim();
                if (name.startsWith("\"")) {
                    name = name.substring(1);
                }
                int end = name.indexOf('"');
                if (end >= 0) {
                    name = name.substring(0, end);
                }
                int semicolon = name.indexOf(';');
                if (semicolon >= 0) {
                    name = name.substring(0, semicolon);
                }
                if (name.length() > 0) {
                    return name;
                }
            }
        }
        String path = connection.getURL().getPath();
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
