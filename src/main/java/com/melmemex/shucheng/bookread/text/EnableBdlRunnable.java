/*
 * Background task that applies the static new-book add strategy on TextViewerActivity and then
 * downloads and packs the current book.
 */
package com.melmemex.shucheng.bookread.text;

import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

/**
 * 启用本地化缓存
 */
final class EnableBdlRunnable implements Runnable {

    final EnableBdlListener listener;

    EnableBdlRunnable(EnableBdlListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Static call, so it needs no activity instance, and it runs before the download.
        TextViewerActivity.newBookAddStrategy();

        // The book and site ids come from the activity held by the listener.
        BookCacheHelper.downloadAndPackBook(listener.activity.getBookId(),
                listener.activity.getSiteId(), null);
    }

}
