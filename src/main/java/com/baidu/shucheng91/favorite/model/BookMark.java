/*
 * Carries one bookmark's position in a book, with its identity, URL, key, chapter and read
 * indexes, offset, progress and time, all set through plain setters. prepare() reads url and time,
 * so call it after those are set. It fills in the time and key only where they were left unset.
 */
package com.baidu.shucheng91.favorite.model;

import java.io.Serializable;

/**
 * A bookmark being written: book id and type, URL, key, chapter and read indexes, offset, progress
 * and time.
 */
public class BookMark implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bookId;
    private int bookType;
    private String url;
    private String key;
    private int catalogIndex;
    private int chapterIndex;
    private String chapterName;
    private int readIndex;
    /**
     * Held as a long here, so setOffset stores the full value with no narrowing.
     */
    private long offset;
    private int progress;
    private long time;

    public BookMark() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getCatalogIndex() {
        return catalogIndex;
    }

    public void setCatalogIndex(int catalogIndex) {
        this.catalogIndex = catalogIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(int readIndex) {
        this.readIndex = readIndex;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Fills what was left unset: the time becomes now and a missing key becomes the URL. */
    public void prepare() {
        // Zero or negative counts as unset; for example 0 becomes the current epoch milliseconds,
        // while 1500 is kept.
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        // A null or zero-length key takes the URL, and stays null if the URL is also null; a key
        // of only spaces is kept, because only its length is checked.
        if (key == null || key.length() == 0) {
            key = url;
        }
    }
}
