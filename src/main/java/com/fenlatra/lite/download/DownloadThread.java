/*
 * Downloads one URL into a file on its own thread, resuming from the byte count in its record. run
 * creates the file if needed and, when bytes are already on disk, asks only for the remaining
 * range. It then copies the response body in 4096-byte chunks and posts a numbered event through
 * the DownloadHandler at each stage. pause and cancel only set flags that the copy loop checks
 * between chunks. The listener travels with every event rather than being called directly, so
 * which thread runs it depends on the handler.
 */
package com.fenlatra.lite.download;

import android.content.Context;

import com.fenlatra.lite.http.HttpAssist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

final class DownloadThread extends Thread {
    // 下载回调接口
    private DownloadListener listener;

    public static interface DownloadListener {
        void onDownloadStarted(String url, long downloadedBytes, long totalBytes);

        void onDownloadProgress(String url, long downloadedBytes, long totalBytes);

        void onDownloadPaused(String url, long downloadedBytes);

        void onDownloadCompleted(String url);

        void onDownloadFailed(String url);
        
        void onDownloadWaiting(String url, long downloadedBytes);
    }
    
    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    private Context context;
    private String url;
    private String filePath;
    /**
     * Counts the bytes already written to the file; it starts from the record and grows with each
     * chunk written, so it also serves as the file offset for resuming.
     */
    private long downloadedBytes;
    /**
     * Expected size, taken from the record or else from the response's content length, which is
     * negative when the server gives none.
     */
    private long totalBytes;
    private DownloadHandler callback;

    private boolean paused;
    private boolean cancelled;

    public DownloadThread(Context context, DownloadRecord record, String path, DownloadHandler callback) {
        // Keeps the application context so the thread holds no reference to a shorter-lived
        // Context.
        this.context = context.getApplicationContext();
        this.url = record.getUrl();
        this.filePath = path;
        this.downloadedBytes = record.getDownloadedBytes();
        this.totalBytes = record.getTotalBytes();
        this.callback = callback;

        this.paused = false;
        this.cancelled = false;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void run() {
        HttpAssist client = null;
        HttpGet httpGet = null;
        RandomAccessFile output = null;

        try {
            client = HttpAssist.create(context, "UTF-8");
            httpGet = new HttpGet(url);

            File tempFile = new File(filePath);
            // A missing file means nothing is on disk, so any count carried in the record is reset
            // to 0 and the request asks for the whole body.
            if (!tempFile.exists()) {
                if (tempFile.getParentFile() != null && !tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                tempFile.createNewFile();
                downloadedBytes = 0l;
            }
            // 回调
            notifyListener(1000, url, downloadedBytes, totalBytes, listener);
            
            // Opened read-write without truncation, so existing bytes survive and writing can
            // continue at an offset.
            output = new RandomAccessFile(tempFile, "rw");
            // 断点续传
            if (downloadedBytes > 0l) {
                // Resumes only when the file holds at least the counted bytes; with 1024 counted
                // and a 2048-byte file, the pointer moves to 1024 and the header asks for
                // bytes=1024-, so later bytes in the file are overwritten.
                if (output.length() >= downloadedBytes) {
                    output.seek(downloadedBytes);
                    Header range = new BasicHeader("RANGE", "bytes=" + downloadedBytes + "-");
                    httpGet.setHeaders(new Header[] { range });
                }
            }

            HttpResponse httpResponse = client.execute(httpGet);
            if (httpResponse == null || httpResponse.getStatusLine() == null) {
                // 回调
                notifyListener(1005, url, downloadedBytes, totalBytes, listener);
                return;
            }
            // Dividing by 100 keeps the status class: 200 and 206 give 2, 301 gives 3 and 404
            // gives 4, and anything other than 2 or 3 posts 1005 and ends the run.
            int code = httpResponse.getStatusLine().getStatusCode() / 100;
            if (code != 2 && code != 3) {
                // 回调
                notifyListener(1005, url, downloadedBytes, totalBytes, listener);
                return;
            }

            // A server that ignores the range answers 200 with the whole file: start over.
            if (downloadedBytes > 0l && httpResponse.getStatusLine().getStatusCode() == 200) {
                // Resetting the total as well lets the full response's content length be used
                // below; setLength(0) drops the stale partial data before writing from offset 0.
                downloadedBytes = 0l;
                totalBytes = 0l;
                output.setLength(0l);
                output.seek(0l);
            }

            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                // A total kept from the record is not replaced, so on a 206 reply, whose length
                // covers only the rest, the full size stays.
                if (totalBytes <= 0l) {
                    totalBytes = httpEntity.getContentLength();
                }
                notifyListener(1001, url, downloadedBytes, totalBytes, listener);

                byte[] temp = new byte[4096];
                InputStream inputStream = httpEntity.getContent();
                int len = 0;
                while ((len = inputStream.read(temp)) != -1) {
                    // 这里是中断当前下载任务
                    if (paused) {
                        break;
                    }
                    if (cancelled) {
                        break;
                    }
                    output.write(temp, 0, len);
                    // 回调
                    downloadedBytes += len;
                    notifyListener(1001, url, downloadedBytes, totalBytes, listener);
                }

                // 这里是暂停下载
                if (paused) {
                    // Pause wins over cancel when both flags are set; if the loop ends with
                    // neither flag set, the stream reached its end and 1003 is posted.
                    notifyListener(1002, url, downloadedBytes, totalBytes, listener);
                }
                // 这里是取消下载
                else if (cancelled) {
                    // 回调
                    notifyListener(1004, url, downloadedBytes, totalBytes, listener);
                }
                // 这里是下载完成,正常结束
                else {
                    // 回调
                    notifyListener(1003, url, downloadedBytes, totalBytes, listener);
                }
            } else {
                // 回调
                notifyListener(1005, url, downloadedBytes, totalBytes, listener);
            }
        } catch (IOException ex) {
            // Any I/O failure, from creating the file to reading the stream, posts the same 1005
            // event as a bad response.
            ex.printStackTrace();
            // 回调
            notifyListener(1005, url, downloadedBytes, totalBytes, listener);
        } finally {
            // Runs on every path, including the early returns after a bad response: the file is
            // closed, the request aborted and the HttpAssist shut down.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpGet != null) {
                httpGet.abort();
            }
            if (client != null) {
                client.shutdown();
            }
        }
    }
    
    private void notifyListener(int what, String url, long localLength, long totalLength, DownloadListener listener) {
        // Without a handler the events are dropped silently, because the listener is reached only
        // through postCallback.
        if (callback != null) {
            callback.postCallback(what, url, localLength, totalLength, listener);
        }
    }
    
}
