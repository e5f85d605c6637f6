/*
 * Serializable record of one book: name, author, description, cover and zip URLs, size, download
 * count, local file path, page number and a key. The setters for key, cover, author, description,
 * download count, downloaded flag and zip URL are package-private, so only this package fills
 * them. Name, size, path and page number can be set from anywhere. Equality depends only on the
 * key.
 */
package com.baidu.shucheng91.zone.novelzone;

import android.text.TextUtils;

import java.io.Serializable;

public final class BookInfo implements Serializable {
    private String author;
    private int downloadCount;
    private String bookName;
    private String description;
    private int fileSize;
    private String coverUrl;
    private String zipUrl;
    private boolean downloaded;
    private String filePath;
    private String key;
    private int pageNum;

    /**
     * These values are the Java defaults anyway. Fields not set here, such as key and bookName,
     * start as null or 0.
     */
    public BookInfo() {
        this.coverUrl = null;
        this.author = null;
        this.description = null;
        this.downloadCount = 0;
        this.downloaded = false;
    }

    public final String getKey() {
        return this.key;
    }

    final void setKey(String key) {
        this.key = key;
    }

    final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    final void setAuthor(String author) {
        this.author = author;
    }

    final void setDescription(String description) {
        this.description = description;
    }

    final void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    final void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    final void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public final String getBookName() {
        return this.bookName;
    }

    public final void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public final int getFileSize() {
        return this.fileSize;
    }

    public final void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public final String getCoverUrl() {
        return this.coverUrl;
    }

    public final String getAuthor() {
        return this.author;
    }

    public static String zipSuffix() {
        return ".zip";
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getDownloadCount() {
        return this.downloadCount;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final boolean isDownloaded() {
        return this.downloaded;
    }

    public final int getPageNum() {
        return this.pageNum;
    }

    public final void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public final String getZipUrl() {
        return this.zipUrl;
    }

    public final boolean isSpecial() {
        // Calling this before setKey throws NullPointerException, because contains is called on a
        // null key.
        return this.key.contains("_9999999088_");
    }

    @Override
    public final boolean equals(Object object) {
        // True only when this key is non-empty and equals the other object's key. A BookInfo with
        // a null or empty key is not even equal to itself. For example, two books with key "k1"
        // are equal, while two with null keys are not.
        return object != null && (object instanceof BookInfo) && !TextUtils.isEmpty(this.key) && this.key.equals(((BookInfo) object).key);
    }
}
