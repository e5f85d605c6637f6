/*
 * Holds the state that chapter providers share: the current chapter index, a key, a loaded flag
 * and an in-memory list of bookmarks. Subclasses supply loadPage, getActivePage, loadContent and
 * canPaginate. The final getters getPage, getCurrentPage, getDb, getChapterInfo and getFilePath
 * forward to those two lookup hooks, so every chapter lookup goes through the subclass. Bookmark
 * checks only consider entries whose sort order equals pageIndex, so setPageIndex changes which
 * bookmarks count without touching the list. The list stays null until loadContent or addBookmark
 * fills it.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.melmemex.shucheng.bookread.text.ViewerActivity;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BasePageProvider implements PageProvider {
    /**
     * Bookmarks for the whole book. Null means none are loaded, and the range methods then report
     * false.
     */
    protected ArrayList<FavoriteBook> bookmarks;
    private int endIndex = -1;
    protected String key;
    protected boolean loaded = false;
    /**
     * Index of the current chapter, also compared with each bookmark's sort order to limit
     * bookmark lookups to this chapter.
     */
    protected int pageIndex = 0;
    protected ArrayList<String> paths;
    private int startIndex = -1;
    public ViewerActivity activity;

    public abstract boolean canPaginate();

    protected abstract ChapterData getActivePage();

    protected abstract ChapterData loadPage(int i);

    public abstract boolean loadContent();

    public BasePageProvider(ViewerActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    /**
     * A bookmark matches when its sort order equals pageIndex and its progress lies in the
     * half-open range [start, end). With start 100 and end 200, progress 100 matches and 200 does
     * not.
     */
    public final boolean hasBookmarkInRange(long start, long end) {
        if (this.bookmarks == null || this.bookmarks.size() == 0) {
            return false;
        }
        Iterator<FavoriteBook> iterator = this.bookmarks.iterator();
        while (iterator.hasNext()) {
            FavoriteBook favoriteBook = iterator.next();
            if (favoriteBook.getSortOrder() == this.pageIndex && favoriteBook.getProgress() >= start && favoriteBook.getProgress() < end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most the first bookmark with progress in [start, end), in the current chapter. True when
     * one was removed.
     */
    public final boolean removeBookmarkInRange(long start, long end) {
        if (this.bookmarks == null || this.bookmarks.size() == 0) {
            return false;
        }
        FavoriteBook bookmark = null;
        Iterator<FavoriteBook> iterator = this.bookmarks.iterator();
        while (iterator.hasNext()) {
            FavoriteBook next = iterator.next();
            if (next.getSortOrder() == this.pageIndex && next.getProgress() >= start && next.getProgress() < end) {
                bookmark = next;
                break;
            }
        }
        if (bookmark != null) {
            this.bookmarks.remove(bookmark);
        }
        return bookmark != null;
    }

    /**
     * Creates the list lazily so a bookmark can be added before loadContent runs. Duplicates are
     * kept, and the result is always true.
     */
    public final boolean addBookmark(FavoriteBook book) {
        if (this.bookmarks == null) {
            this.bookmarks = new ArrayList<>();
        }
        this.bookmarks.add(book);
        return true;
    }

    /**
     * Only moves the index. It neither reloads content nor queries bookmarks again, so later
     * lookups use the new index against the old list.
     */
    public final void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public final ChapterData getPage(int pageIndex) {
        return loadPage(pageIndex);
    }

    @Override
    public final ChapterData getCurrentPage() {
        return getActivePage();
    }

    @Override
    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    public final int getEndIndex() {
        return this.endIndex;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * The current chapter, whose text is read through getPageView().
     */
    public final ChapterData getDb() {
        return getActivePage();
    }

    /**
     * The current chapter: its path and title.
     */
    public final ChapterData getChapterInfo() {
        return getActivePage();
    }

    /**
     * Gives the same result as hasBookmarkInRange.
     */
    public final boolean hasBookmark(long start, long end) {
        return hasBookmarkInRange(start, end);
    }

    public final int getChapterIndex() {
        return this.pageIndex;
    }

    /**
     * Path of the current chapter file.
     */
    public final String getFilePath() {
        // Null when the subclass has no current chapter.
        ChapterData chapter = getActivePage();
        return chapter != null ? chapter.getPath() : null;
    }
}
