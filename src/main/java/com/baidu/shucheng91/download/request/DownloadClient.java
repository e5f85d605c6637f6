/*
 * Lists the two request methods, get and post, as plain constants.
 */
package com.baidu.shucheng91.download.request;

/**
 * The request method a downloader is asked for (see
 * {@link com.baidu.shucheng91.download.DownloadFileNames#getDownloader(Enum)}).
 */
public enum DownloadClient {
    get, post
}
