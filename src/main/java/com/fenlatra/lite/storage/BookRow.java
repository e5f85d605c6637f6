/*
 * Plain book row with bean getters and setters, plus alias accessors that read or write the same
 * fields under other names.
 */
package com.fenlatra.lite.storage;

/**
 * One book row of the book table: where the book file lies, its store ids and name, its resource
 * type, the URL it is read from, and when it was added.
 */
public class BookRow {
    private String absolutePath;
    private String bookId;
    private String siteId;
    private String bookName;
    private String resType;
    private String readUrl;
    private long createTime;

    public BookRow() {
    }

    /**
     * Stores all seven values as given, with no checks. Five string parameters sit side by side,
     * so a swapped argument still compiles.
     */
    public BookRow(String absolutePath, String bookId, String siteId, String bookName, String resType, String readUrl, long createTime) {
        this.absolutePath = absolutePath;
        this.bookId = bookId;
        this.siteId = siteId;
        this.bookName = bookName;
        this.resType = resType;
        this.readUrl = readUrl;
        this.createTime = createTime;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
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

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Alias of getBookName; setName, getTitle and setBookName all use the same bookName field.
     */
    public String getName() {
        return bookName;
    }

    public void setName(String name) {
        this.bookName = name;
    }

    /**
     * Alias of getAbsolutePath; setPath writes the same field as setAbsolutePath.
     */
    public String getPath() {
        return absolutePath;
    }

    public void setPath(String path) {
        this.absolutePath = path;
    }

    /**
     * Reads resType; there is no setter under this name, so the value is written through
     * setResType or the constructor.
     */
    public String getBookType() {
        return resType;
    }

    /**
     * A third name for bookName, equal to getName and getBookName.
     */
    public String getTitle() {
        return bookName;
    }
}
