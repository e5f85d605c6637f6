/*
 * A Serializable record of three public fields. The three-argument constructor sets them all; the
 * empty one leaves the Strings null and the index 0.
 */
package com.fenlatra.lite.net.response.model;

/**
 * Where a chapter was read: the site's id and name and the chapter's index.
 */
public class ChapterInfo implements java.io.Serializable {
    public String siteId;
    public String siteName;
    public int chapterIndex;

    public ChapterInfo() {
    }

    public ChapterInfo(String siteId, String siteName, int chapterIndex) {
        this.siteId = siteId;
        this.siteName = siteName;
        this.chapterIndex = chapterIndex;
    }
}
