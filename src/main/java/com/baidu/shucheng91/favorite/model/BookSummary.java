/*
 * A mutable Serializable bean for a book's short listing facts plus a few reading-state numbers,
 * filled through setters and read back through getters with no validation between them. Every
 * setter stores its argument as given. The one overload, setLastRead(int), widens into the same
 * long field as setLastRead(long), so both read back alike through getLastRead.
 */
package com.baidu.shucheng91.favorite.model;

import java.io.Serializable;

/**
 * Short facts of one book as lists show it: title, author, cover, description, category, tags,
 * publisher, type, size, word and chapter counts, rank, URL and reading state.
 */
public class BookSummary implements Serializable, com.nd.android.pandareaderlib.data.record.ChapterInfoHolder {
    /**
     * A fixed version id keeps serialized instances readable across recompiles while the fields
     * stay compatible; changing it breaks older streams.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String fields start null and no getter supplies a default, so list code must handle a
     * missing title, author, cover or URL.
     */
    private String title;
    private String author;
    private String cover;
    private String description;
    private String category;
    private String tags;
    private String publisher;
    private String url;
    /**
     * The int codes are stored exactly as given; nothing here checks their range or ties one code
     * to another.
     */
    private int bookType;
    private int type;
    private int status;
    private int downloadState;
    /**
     * The counts are independent; nothing here keeps chapterIndex below chapterCount or relates
     * size to wordCount.
     */
    private long size;
    private int wordCount;
    private int chapterCount;
    private int chapterIndex;
    /**
     * pageCount and rank are stored raw and start at zero, so zero can mean either unset or a real
     * value.
     */
    private int pageCount;
    private int rank;
    /**
     * Held as a long, so large offsets are kept whole.
     */
    private long offset;
    /**
     * These timestamps are independent longs that start at zero until set; lastRead can also be
     * set from an int.
     */
    private long lastRead;
    private long lastUpdate;
    private long createTime;

    /**
     * Leaves every number at zero and every string null; all state arrives through the setters.
     */
    public BookSummary() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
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

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * An int argument selects this overload over setLastRead(long); it widens without loss, so 7
     * reads back as 7L.
     */
    public void setLastRead(int lastRead) {
        this.lastRead = lastRead;
    }
}
