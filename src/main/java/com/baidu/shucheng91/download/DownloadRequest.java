/*
 * Cannot be instantiated; it only carries the Method enum with the constants get and post.
 */
package com.baidu.shucheng91.download;

/**
 * Names the request method a downloader is asked for (see {@link DownloadFileNames#create(Enum)}).
 */
public final class DownloadRequest {
    private DownloadRequest() {
    }

    public enum Method {
        get, post
    }
}
