package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.FavoriteBook;
import com.baidu.shucheng91.util.CompressFileOpener;

/**
 * Callback for when a compressed file finishes opening. It opens the history database, updates the
 * read time of the stored favorite book, identified by its getCoverUrl and getExtra values, and
 * closes the database again.
 */
final class FavoriteAddTask extends CompressFileOpener.OpenCallback {
    final FileOpener fileBrowserTask;
    private final FavoriteBook favoriteItem;

    FavoriteAddTask(FileOpener fileOpener, FavoriteBook favoriteBook) {
        this.fileBrowserTask = fileOpener;
        this.favoriteItem = favoriteBook;
    }

    @Override
    public final void onComplete() {
        HistoryDb historyDb = new HistoryDb();
        historyDb.openDatabase();
        historyDb.updateReadTime(this.favoriteItem.getCoverUrl(), this.favoriteItem.getExtra());
        historyDb.closeDatabase();
    }
}
