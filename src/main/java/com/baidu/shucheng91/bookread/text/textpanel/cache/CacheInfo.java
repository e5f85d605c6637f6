/*
 * Serializable snapshot of a reading position, saved inside a CacheItem: chapter path and name,
 * page position, page count, per-page offsets and a painter object. Two sets of names read the
 * same fields: getProgress and getPosition both return position, getPainter and getPageData both
 * return pageData, getBookId and getExtra both return extra, and isProgressShown mirrors loaded.
 * CacheManager treats a snapshot as usable only while pageData is non-null.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import com.baidu.shucheng91.bookread.text.textpanel.page.PageProgressPainter;

import java.io.Serializable;

public final class CacheInfo implements Serializable {
    private String chapterName;
    private String extra;
    private boolean loaded = false;
    /**
     * Setter and getter pass the same array reference, so changes made by either side show up in
     * the snapshot.
     */
    private float[] offsets;
    /**
     * CacheManager.switchTo sets this to null on every entry except the current one, and a null
     * here makes the item count as not cached.
     */
    private PageProgressPainter pageData;
    private int pageCount = 0;
    private String path;
    private int position;

    // ---- The names TextDraw reads the snapshot by ----

    /** Book id of the snapshot, kept in extra. */
    public final String getBookId() {
        return this.extra;
    }

    public final PageProgressPainter getPainter() {
        return this.pageData;
    }

    /** Page number of the snapshot within its chapter. */
    public final int getProgress() {
        return this.position;
    }

    public final int getProgressTotal() {
        return this.pageCount;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final boolean isProgressShown() {
        return this.loaded;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final String getChapterName() {
        return this.chapterName;
    }

    public final void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public final PageProgressPainter getPageData() {
        return this.pageData;
    }

    public final void setPageData(PageProgressPainter pageData) {
        this.pageData = pageData;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final float[] getOffsets() {
        return this.offsets;
    }

    public final void setOffsets(float[] offsets) {
        this.offsets = offsets;
    }
}
