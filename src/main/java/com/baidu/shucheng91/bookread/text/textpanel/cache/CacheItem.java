/*
 * Describes one cached book: its title, author, cover, path and optional alias, together with the
 * CacheInfo snapshot that CacheManager serializes to disk. The constructor picks a FileType once,
 * from the ending of the path. getDisplayPath prefers the alias over the path, and that display
 * path is the key CacheManager stores and saves the item under. isReady and isCacheValid report
 * whether the snapshot can be restored.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public final class CacheItem implements Serializable {
    private String author;
    private String alias;
    private String coverUrl;
    private FileType fileType;
    private String path;
    private CacheInfo pageInfo;
    private String title;

    public enum FileType {
        txt,
        html,
        ndl,
        ndz,
        ndb,
        epub,
        umd,
        chm,
        pdf,
        zip,
        rar,
        cbz,
        cbr,
        img,
        unknow
    }

    public CacheItem(String path, String title, String coverUrl, String author, String alias) {
        FileType type;
        this.path = path;
        this.title = title;
        this.author = author;
        this.coverUrl = coverUrl;
        this.alias = alias;
        // A null or empty path gives unknow without testing any suffix.
        if (TextUtils.isEmpty(path)) {
            type = FileType.unknow;
        } else {
            // Suffixes are tested on the lower-cased path in the order below, and the first hit
            // wins, so "BOOK.TXT" gives txt. The tests have no leading dot, so any path ending in
            // those letters matches. Both "html" and "htm" endings give html. Endings not listed,
            // such as pdf, fall through to unknow.
            String lowerPath = path.toLowerCase();
            if (lowerPath.endsWith("txt")) {
                type = FileType.txt;
            } else if (lowerPath.endsWith("ndl")) {
                type = FileType.ndl;
            } else if (lowerPath.endsWith("ndb")) {
                type = FileType.ndb;
            } else if (lowerPath.endsWith("ndz")) {
                type = FileType.ndz;
            } else if (lowerPath.endsWith("epub")) {
                type = FileType.epub;
            } else if (lowerPath.endsWith("rar")) {
                type = FileType.rar;
            } else if (lowerPath.endsWith("zip")) {
                type = FileType.zip;
            } else if (lowerPath.endsWith("umd")) {
                type = FileType.umd;
            } else if (lowerPath.endsWith("chm")) {
                type = FileType.chm;
            } else if (lowerPath.endsWith("html") || lowerPath.endsWith("htm")) {
                type = FileType.html;
            } else if (lowerPath.endsWith("cbr")) {
                type = FileType.cbr;
            } else if (lowerPath.endsWith("cbz")) {
                type = FileType.cbz;
            } else if (lowerPath.endsWith("bmp")) {
                type = FileType.img;
            } else {
                type = FileType.unknow;
            }
        }
        this.fileType = type;
    }

    public final String getDisplayPath() {
        // An empty alias falls back to the path, so the key is the alias whenever one is set.
        if (TextUtils.isEmpty(this.alias)) {
            return this.path;
        }
        return this.alias;
    }

    public final CacheInfo getPageInfo() {
        return this.pageInfo;
    }

    public final void setPageInfo(CacheInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public final boolean isReady() {
        return isCacheValid();
    }

    public final boolean isCacheValid() {
        // Valid only when a snapshot exists, its page data is still held, and its chapter path
        // names a file that exists on disk. Any missing piece returns false.
        return (this.pageInfo == null || this.pageInfo.getPageData() == null || TextUtils.isEmpty(this.pageInfo.getPath()) || !new File(this.pageInfo.getPath()).exists()) ? false : true;
    }

    public final String getAuthor() {
        return this.author;
    }
}
