/*
 * Abstract base for bookmark rows, where subclasses supply the book fields. The group title, the
 * absent content object and the adapter view type are derived here from those fields and from
 * getType.
 */
package com.fenlatra.lite.ui.mark;

/**
 * 书签Item基类：书籍标识（id、name、author）与封面键（cover，书签所在章节名的缓存键）。
 * 分组标题取 cover，即同一章节的书签归在该章节名下。
 */
public abstract class MarkBaseItem implements MarkEntry {

    public abstract String getId();

    public abstract String getName();

    public abstract String getAuthor();

    public abstract String getCover();

    @Override
    public String getTitle() {
        return getCover();
    }

    @Override
    public Object getContent() {
        return null;
    }

    @Override
    public int getViewType() {
        return getType().getValue();
    }
}
