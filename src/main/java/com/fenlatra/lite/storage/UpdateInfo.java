/*
 * Plain update record with bean accessors, alias getters used for display, and a copy. newUpdate
 * and newChapterCount are stored separately, and nothing keeps them in step.
 */
package com.fenlatra.lite.storage;

/**
 * Latest update known for one followed book: its last chapter, when and how it was updated, and
 * whether there are chapters the reader has not seen.
 */
public class UpdateInfo {
    private String bookId;
    private String siteId;
    private long lastChapterId;
    private String lastChapterName;
    private long lastUpdateTime;
    private String lastUpdateDesc;
    private boolean newUpdate;
    private long newChapterCount;

    public UpdateInfo() {
    }

    /**
     * Takes the eight fields in declaration order. lastChapterId, lastUpdateTime and
     * newChapterCount are all longs, so a swapped pair still compiles.
     */
    public UpdateInfo(String bookId, String siteId, long lastChapterId, String lastChapterName, long lastUpdateTime, String lastUpdateDesc, boolean newUpdate, long newChapterCount) {
        this.bookId = bookId;
        this.siteId = siteId;
        this.lastChapterId = lastChapterId;
        this.lastChapterName = lastChapterName;
        this.lastUpdateTime = lastUpdateTime;
        this.lastUpdateDesc = lastUpdateDesc;
        this.newUpdate = newUpdate;
        this.newChapterCount = newChapterCount;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public long getLastChapterId() {
        return lastChapterId;
    }

    public void setLastChapterId(long lastChapterId) {
        this.lastChapterId = lastChapterId;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public void setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateDesc() {
        return lastUpdateDesc;
    }

    public void setLastUpdateDesc(String lastUpdateDesc) {
        this.lastUpdateDesc = lastUpdateDesc;
    }

    public boolean isNewUpdate() {
        return newUpdate;
    }

    /**
     * Writes the same field as setHasUpdate; neither setter touches newChapterCount.
     */
    public void setNewUpdate(boolean newUpdate) {
        this.newUpdate = newUpdate;
    }

    public long getNewChapterCount() {
        return newChapterCount;
    }

    /**
     * Stored as given; hasCount treats any value not above 0 as no new chapters.
     */
    public void setNewChapterCount(long newChapterCount) {
        this.newChapterCount = newChapterCount;
    }

    /**
     * Strictly positive: a count of 0 or a negative count gives false, even when newUpdate is
     * true.
     */
    public boolean hasCount() {
        return newChapterCount > 0;
    }

    /**
     * Alias of getNewChapterCount.
     */
    public long getCount() {
        return newChapterCount;
    }

    /** The last chapter name, shown under the book. */
    public String getSubtitle() {
        return lastChapterName;
    }

    /** The key the update is stored under: the book id. */
    public String getAuthor() {
        return bookId;
    }

    /** The update description. */
    public String getExtra() {
        return lastUpdateDesc;
    }

    /**
     * Reads the newUpdate flag, not the count; setHasUpdate writes the same field as setNewUpdate.
     */
    public boolean hasUpdate() {
        return newUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.newUpdate = hasUpdate;
    }

    /**
     * All fields are primitives or immutable strings, so the copy can be changed without touching
     * this record.
     */
    public UpdateInfo copy() {
        return new UpdateInfo(bookId, siteId, lastChapterId, lastChapterName, lastUpdateTime, lastUpdateDesc, newUpdate,
                newChapterCount);
    }
}
