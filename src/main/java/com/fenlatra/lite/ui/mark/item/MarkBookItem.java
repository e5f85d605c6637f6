/*
 * Model of one book bookmark row. Setters fill it. MarkBookViewFactory reads the subtitle, note
 * and chapter name into the row's text views, and the click listeners read id, name and author and
 * expect the extra object, returned by getContent, to be a FavoriteBook. Its type is always
 * DEFAULT, which makes the adapter bind it with MarkBookViewFactory.
 */
package com.fenlatra.lite.ui.mark.item;

import com.fenlatra.lite.ui.mark.MarkBaseItem;
import com.fenlatra.lite.ui.mark.MarkType;

/**
 * 书籍书签Item
 */
public final class MarkBookItem extends MarkBaseItem {

    private String id;

    /**
     * When name and author are both non-empty, a tap opens the book through BookCacheHelper with
     * id, name and author; otherwise the fragment's opener gets the FavoriteBook.
     */
    private String name;

    private String author;

    private String cover;

    private int count;

    private String subtitle;

    private String note;

    private long updatedTime;

    private String chapterName;

    /**
     * Returned by getContent; the click and long-click listeners act only when it is a
     * FavoriteBook.
     */
    private Object extra;

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getAuthor() {
        return author;
    }

    @Override
    public final String getCover() {
        return cover;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    public final String getNote() {
        return note;
    }

    public final String getChapterName() {
        return chapterName;
    }

    @Override
    public final Object getContent() {
        return extra;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public final void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public final void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public final MarkType getType() {
        return MarkType.DEFAULT;
    }
}
