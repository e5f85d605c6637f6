/*
 * Plain holder of book metadata and a file path, filled through setters and read through a few
 * getters.
 */
package com.melmemex.shucheng.bookread.chaptercache;

public final class BookInfo {
    private String bookId;
    /**
     * bookName, summary, category, status and lastUpdate have setters only, and this class has no
     * getter for any of them.
     */
    private String bookName;
    private String author;
    private String coverUrl;
    private String summary;
    private String chapterUrl;
    private String category;
    private String status;
    private String lastUpdate;
    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(String bid) {
        bookId = bid;
    }
    public final void setBookName(String name) {
        bookName = name;
    }
    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String string) {
        author = string;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final void setCoverUrl(String u) {
        coverUrl = u;
    }

    public final String getChapterUrl() {
        return chapterUrl;
    }

    public final void setSummary(String summ) {
        summary = summ;
    }
    public final void setChapterUrl(String url) {
        chapterUrl = url;
    }

    public final void setCategory(String cat) {
        category = cat;
    }

    public final void setStatus(String stat) {
        status = stat;
    }

    public final void setLastUpdate(String update) {
        lastUpdate = update;
    }

    private String path;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
