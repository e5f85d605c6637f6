/*
 * Holds one book record as a plain bean: each field has a getter and setter that store values as
 * given, with no checks, so strings stay null and numbers 0 until set. Only two members do more
 * than copy a value. getSortValue packs sortOrder and progress into one long for ordering, and
 * resetVersion sets version back to 0. The serialVersionUID is fixed, so records written before a
 * field was added still read back, with the new field at its Java default.
 */
package com.baidu.shucheng91.favorite.model;

import java.io.Serializable;

/**
 * One entry of the reading history or one bookmark: the book (id, name, author, file or URL), the
 * place read (chapter, position, offsets, progress) and its bookkeeping (times, unread count,
 * sort order, status). The bookmark store maps these names onto its own columns.
 */
public class FavoriteBook implements Serializable, com.nd.android.pandareaderlib.data.record.ChapterInfoHolder {
    /**
     * Must stay 1L while old records need to load: Java serialization rejects a stream written
     * under a different serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The string fields have no defaults and are null until their setters run.
     */
    private String bookId;
    private String bookName;
    private String author;
    private String bookUrl;
    private String path;
    private String coverUrl;
    private String extra;
    private String lastChapter;
    private String chapterId;
    private String chapterName;
    /**
     * The int and long fields start at 0 and accept any value, negatives included. Nothing here
     * keeps them in range or consistent with one another.
     */
    private int chapterIndex;
    private int position;
    private int actualOffset;
    private int sectOffset;
    private int offset;
    private long location;
    private int progress;
    private int readStatus;
    private int sortOrder;
    private int unreadCount;
    private long updateTime;
    private long lastReadTime;
    private long markStart;
    private long markEnd;
    private int version;

    public FavoriteBook() {
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getActualOffset() {
        return actualOffset;
    }

    public void setActualOffset(int actualOffset) {
        this.actualOffset = actualOffset;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    public void setSectOffset(int sectOffset) {
        this.sectOffset = sectOffset;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * A long argument picks this overload, and the cast keeps only the low 32 bits. For example,
     * 5000000000L is stored as 705032704.
     */
    public void setOffset(long offset) {
        this.offset = (int) offset;
    }

    public long getLocation() {
        return location;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getMarkStart() {
        return markStart;
    }

    public void setMarkStart(long markStart) {
        this.markStart = markStart;
    }

    public long getMarkEnd() {
        return markEnd;
    }

    public void setMarkEnd(long markEnd) {
        this.markEnd = markEnd;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** The value bookmarks are ordered by: the chapter first, then the place in it. */
    public long getSortValue() {
        // sortOrder fills the high 32 bits and progress, masked to its unsigned value, fills the
        // low ones, so any sortOrder difference outweighs any progress difference. Example:
        // sortOrder 2 and progress 7 give 2 * 4294967296 + 7 = 8589934599. A progress of -1 masks
        // to 4294967295, so it sorts after every non-negative progress with the same sortOrder. A
        // negative sortOrder sorts before all non-negative ones.
        return ((long) sortOrder << 32) + (progress & 0xffffffffL);
    }

    /** Marks the entry as new, so it is stored afresh. */
    public void resetVersion() {
        // Only version is cleared; every other field keeps its value.
        version = 0;
    }
}
