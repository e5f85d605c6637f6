/*
 * Serves one chapter of a local file. The chapter given to the constructor is the current page,
 * and loadContent only fetches that file's bookmarks by key and filePath.
 */
package com.baidu.shucheng91.bookread.text.textpanel.cache;

import com.baidu.shucheng91.favorite.FavoriteQuery;
import com.melmemex.shucheng.bookread.text.ViewerActivity;

public final class LocalPageProvider extends BasePageProvider {
    private ChapterData chapter;
    private String filePath;

    public LocalPageProvider(ViewerActivity binder, String filePath, int pageIndex, ChapterData chapterData) {
        super(binder, pageIndex);
        this.filePath = filePath;
        this.chapter = chapterData;
    }

    @Override
    public final boolean loadContent() {
        this.bookmarks = FavoriteQuery.queryAll(this.key, this.filePath);
        return true;
    }

    @Override
    protected final ChapterData loadPage(int pageIndex) {
        // Any index other than the current one returns null, because only one chapter is held.
        if (this.pageIndex == pageIndex) {
            return this.chapter;
        }
        return null;
    }

    @Override
    protected final ChapterData getActivePage() {
        return this.chapter;
    }

    @Override
    public final boolean canPaginate() {
        return false;
    }
}
