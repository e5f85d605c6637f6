/*
 * Runnable that downloads and packs the current book through BookCacheHelper, with the same steps
 * as BdlLoadRunnable.
 */
package com.melmemex.shucheng.bookread.text;

import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

/**
 * 在子线程中下载并打包当前书籍
 */
final class BdlReloadRunnable implements Runnable {

    final TextViewerActivity activity;

    BdlReloadRunnable(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Book and site ids are fetched from the activity at run time, and the third argument is
        // null.
        BookCacheHelper.downloadAndPackBook(activity.getBookId(),
                activity.getSiteId(), null);
    }

}
