/*
 * Serializable record with public fields and no logic of its own; BookInfo.toSourceEntry fills one
 * from each parsed catalog item of a source-list reply.
 */
package com.fenlatra.lite.net.response.protocol;

/**
 * One source of a book: its book and site ids, the site's name, the chapter reached there and its
 * last chapter, update time, status, chapter count, cover, page URL and kind (0 readable, 1 from
 * the web, 3 another page).
 */
public class SourceEntry implements java.io.Serializable {
    public long bookId;
    public long siteId;
    public String siteName;
    public String chapterName;
    public String lastChapter;
    public long updateTime;
    public int status;
    /**
     * Parsed by BookInfo.toInt from the reply's text, so a missing or non-numeric count reads as
     * 0.
     */
    public int count;
    public String coverUrl;
    public String url;
    public int kind;

    public SourceEntry() {
    }
}
