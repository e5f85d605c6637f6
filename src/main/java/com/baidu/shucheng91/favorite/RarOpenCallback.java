/*
 * When a compressed-file open completes, stores the item's title and cover in the history database
 * through updateChapterName. The database is opened anew for each completion and logged on any
 * failure instead of throwing.
 */
package com.baidu.shucheng91.favorite;

import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CompressFileOpener;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class RarOpenCallback extends CompressFileOpener.OpenCallback {
    final HistoryOpener outer;
    private final BookDetail item;

    RarOpenCallback(HistoryOpener opener, BookDetail item) {
        super();
        this.outer = opener;
        this.item = item;
    }

    @Override
    public final void onComplete() {
        HistoryDatabase historyDB = null;
        try {
            historyDB = new HistoryDatabase();
            historyDB.open();
            historyDB.updateChapterName(item.getTitle(), item.getCover());
        } catch (Exception e) {
            ErrorLogger.e(e);
        } finally {
            // The null check covers a failing constructor, and isOpen skips closing when open
            // itself threw, so cleanup cannot raise a second exception.
            if (historyDB != null && historyDB.isOpen()) {
                historyDB.close();
            }
        }
    }
}
