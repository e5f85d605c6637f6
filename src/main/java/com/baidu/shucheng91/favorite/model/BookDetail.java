/*
 * A mutable bean holding one book's descriptive fields and its reading-position fields, filled
 * through setters and read back through getters with no checks between them. Several setters are
 * overloads that convert into the stored field. An int or long offset both end in the int offset
 * field, and an int lastRead or size widens to long. setAbsolutePath writes the same path field as
 * setPath, and a string location is parsed to a long, with zero on failure. The object is
 * Serializable with a fixed version id.
 */
package com.baidu.shucheng91.favorite.model;

import java.io.Serializable;

/**
 * Everything known about one book for its detail and history views: what it is (title, author,
 * category, tags, publisher, cover, description, type, size, word and chapter counts, source) and
 * how far it has been read (chapter, position, offsets, percent, last read and update times).
 */
public class BookDetail implements Serializable, com.nd.android.pandareaderlib.data.record.ChapterInfoHolder {
    /**
     * A fixed id keeps serialized instances readable after recompiling, as long as the fields stay
     * compatible; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every string field starts null and no getter substitutes a default, so callers must handle
     * null for any id, name, URL or path not yet set.
     */
    private String bookId;
    private String bookName;
    /**
     * bookName, name and title are three separate fields; setting one leaves the others unchanged.
     */
    private String name;
    private String title;
    private String author;
    private String category;
    private String tags;
    private String publisher;
    private String cover;
    private String description;
    private String source;
    private String sourceId;
    private String siteId;
    private String url;
    private String primevalUrl;
    private String actionUrl;
    private String key;
    /**
     * Written by both setPath and setAbsolutePath, so whichever is called last decides the stored
     * path.
     */
    private String path;
    private String extra;
    private String chapterName;
    /**
     * These int codes are stored exactly as given; nothing here checks their range.
     */
    private int bookType;
    private int type;
    private int actionType;
    private int status;
    private int state;
    private int downloadState;
    private int score;
    /**
     * Stored as long; setSize(int) widens into this same field.
     */
    private long size;
    private int wordCount;
    private int chapterCount;
    private int count;
    /**
     * The index fields are independent of each other and of chapterCount; nothing here keeps one
     * within another.
     */
    private int chapterIndex;
    private int catalogIndex;
    private int lastChapterIndex;
    private int chapterPosition;
    private int readIndex;
    private int pageIndex;
    private int sectOffset;
    private int actualOffset;
    /**
     * Kept as an int even though setOffset(long) exists; see that overload for what happens to
     * large values.
     */
    private int offset;
    private long position;
    /**
     * Also settable from a string through setLocation(String), which parses into this field.
     */
    private long location;
    /**
     * Stored raw with no clamping, so values outside 0 to 100 are kept as given.
     */
    private int percent;
    private int progress;
    private int newUpdateFlag;
    /**
     * The time fields are separate longs; lastRead can also be set from an int, which widens
     * without loss.
     */
    private long lastRead;
    private long lastReadTime;
    private long readTime;
    private long lastUpdate;
    private long time;

    /**
     * Leaves every number at zero and every string null; all state arrives through the setters
     * afterwards.
     */
    public BookDetail() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrimevalUrl() {
        return primevalUrl;
    }

    public void setPrimevalUrl(String primevalUrl) {
        this.primevalUrl = primevalUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getCatalogIndex() {
        return catalogIndex;
    }

    public void setCatalogIndex(int catalogIndex) {
        this.catalogIndex = catalogIndex;
    }

    public int getLastChapterIndex() {
        return lastChapterIndex;
    }

    public void setLastChapterIndex(int lastChapterIndex) {
        this.lastChapterIndex = lastChapterIndex;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public void setChapterPosition(int chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(int readIndex) {
        this.readIndex = readIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    public void setSectOffset(int sectOffset) {
        this.sectOffset = sectOffset;
    }

    public int getActualOffset() {
        return actualOffset;
    }

    public void setActualOffset(int actualOffset) {
        this.actualOffset = actualOffset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Java picks this overload for an int argument, since the match is exact and needs no
     * widening.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The cast keeps only the low 32 bits: 100L stays 100, but 2147483648L is stored as
     * -2147483648 and getOffset returns that.
     */
    public void setOffset(long offset) {
        this.offset = (int) offset;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getLocation() {
        return location;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getNewUpdateFlag() {
        return newUpdateFlag;
    }

    public void setNewUpdateFlag(int newUpdateFlag) {
        this.newUpdateFlag = newUpdateFlag;
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Same field as setPath, so the object holds one path whichever setter filled it.
     */
    public void setAbsolutePath(String path) {
        this.path = path;
    }

    /**
     * An int argument selects this overload over setLastRead(long); both end in the same long
     * field, so 5 is stored as 5L either way.
     */
    public void setLastRead(int lastRead) {
        this.lastRead = lastRead;
    }

    /**
     * An int argument selects this overload; it widens into the same long size field that
     * setSize(long) writes.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setLocation(String location) {
        try {
            // Null gives zero; otherwise surrounding whitespace is trimmed before parsing, so " 42
            // " stores 42.
            this.location = location == null ? 0L : Long.parseLong(location.trim());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as "12a", stores zero instead of throwing, so
            // zero cannot be told apart from a failed parse.
            this.location = 0L;
        }
    }
}
