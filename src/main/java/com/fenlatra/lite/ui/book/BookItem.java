/*
 * Abstract shelf entry that turns the subclass's data getters into the BookEntry view used by the
 * shelf and its sorter: name and book name map to the title, read time to getTime, book path to
 * getPath, and the view type to the item type's value. The four shelf keys live in plain fields
 * that the loader sets after construction, so they stay null or zero until set. getSource prefers
 * a file on disk and falls back to the tag the loader attached.
 */
package com.fenlatra.lite.ui.book;

import android.text.TextUtils;

import java.io.File;

/**
 * Shelf model of one book. The data getters are supplied by the subclass (BookData holds the values,
 * BookItemWrapper forwards them); the shelf keys (book id, site id, stick time, rank) are kept here.
 * Type 1 marks an online book; every other type is a local file at getPath().
 */
public abstract class BookItem implements BookEntry {

    private String bookId;
    private String siteId;
    private long stickTime;
    private int rank;

    public abstract String getTitle();

    public abstract String getAuthor();

    public abstract String getIntro();

    public abstract String getCategory();

    public abstract long getCount();

    public abstract String getSubtitle();

    public abstract long getSize();

    public abstract String getExtra();

    public abstract long getTime();

    public abstract long getBadge();

    public abstract int getType();

    public abstract String getPath();

    @Override
    public abstract Object getTag();

    @Override
    public abstract ItemType getItemType();

    @Override
    public int getViewType() {
        return getItemType().getValue();
    }

    @Override
    public Object getContent() {
        return this;
    }

    /**
     * The book's file (a local book, or the packed file of an online book) when it exists,
     * otherwise the tag the loader attached (null when none).
     */
    public Object getSource() {
        // Example: a local book at an existing path gives that File; an online book whose packed
        // file is not on disk yet, or an empty path, gives the tag instead.
        final String path = getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        return getTag();
    }

    @Override
    public String getName() {
        return getTitle();
    }

    /**
     * Id of the book in the book database, from which BookCacheHelper finds the book's file.
     */
    public String getBookInfo() {
        return bookId;
    }

    public void setBookInfo(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public String getBookId() {
        return getBookInfo();
    }

    @Override
    public String getBookName() {
        return getTitle();
    }

    @Override
    public String getBookPath() {
        return getPath();
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * Time the book was stuck to the top of the shelf; 0 when it is not stuck.
     */
    @Override
    public long getStickTime() {
        return stickTime;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    /**
     * Last read time.
     */
    @Override
    public long getReadTime() {
        return getTime();
    }

    @Override
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
