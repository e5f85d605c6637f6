/*
 * Wraps a downloader that the package supplies and turns the bytes it returns for a URL into text.
 * Decoding uses UTF-8 and falls back to the platform charset only when UTF-8 is reported as
 * unsupported.
 */
package com.baidu.shucheng91.download;

import java.io.UnsupportedEncodingException;

/**
 * A text request: fetches a URL and gives its body as UTF-8 text. Obtained through
 * {@link DownloadFileNames#forMethod(NetRequest.Method)}.
 */
public final class NetRequest {
    public enum Method {
        get, post
    }

    private final DownloadApi.BaseDownloader downloader;

    NetRequest(DownloadApi.BaseDownloader downloader) {
        this.downloader = downloader;
    }

    /** The body of url as text; null when nothing came back. */
    public String fetch(String url) {
        byte[] bytes = downloader.getBytes(url);
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
