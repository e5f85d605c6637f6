/*
 * A worker thread that calls BookCacheHelper.openChapterNow with WriteMode.APPEND and
 * finishAfterOpen fixed to true, so the calling activity is finished once the reader starts.
 * openBookFromFavorite starts it when the saved chapter is not cached.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.app.Activity;

import com.fenlatra.lite.storage.WriteMode;

final class OpenChapterAndFinishThread extends Thread {
    private final Activity activity;
    private final String bookName;
    private final String bookId;
    private final String siteId;
    private final int chapterIndex;
    private final long location;
    private final boolean finishAfterOpen;
    private final int sectOffset;
    private final int actualOffset;

    OpenChapterAndFinishThread(Activity activity, String bookName, String bookId, String siteId, int chapterIndex, long location, int sectOffset, int actualOffset) {
        this.activity = activity;
        this.bookName = bookName;
        this.bookId = bookId;
        this.siteId = siteId;
        this.chapterIndex = chapterIndex;
        this.location = location;
        this.sectOffset = sectOffset;
        this.actualOffset = actualOffset;
        // Always true; this is the only difference from OpenChapterThread.
        this.finishAfterOpen = true;
    }

    @Override
    public final void run() {
        // Created without a Runnable, so Thread.run does nothing here.
        super.run();
        BookCacheHelper.openChapterNow(activity, bookName, bookId, siteId, chapterIndex, WriteMode.APPEND, location,
                sectOffset, actualOffset, finishAfterOpen);
    }
}
