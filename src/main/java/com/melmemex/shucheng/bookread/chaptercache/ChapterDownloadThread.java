/*
 * Thread that opens a chapter off the calling thread by passing its fields to
 * BookCacheHelper.openChapterNow, with zero for the three extra arguments.
 */
package com.melmemex.shucheng.bookread.chaptercache;

import android.app.Activity;

import com.fenlatra.lite.storage.WriteMode;

final class ChapterDownloadThread
        extends Thread {

    private final Activity activity;
    private final String bookId;
    private final String chapterId;
    private final int startIndex;
    private final WriteMode loadType;
    private final String bookPath;
    private final boolean networkAllowed;

    ChapterDownloadThread(Activity activity, String bookId, String chapterId, String bookPath,
                          int startIndex, WriteMode loadType, boolean networkAllowed) {
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.bookPath = bookPath;
        this.startIndex = startIndex;
        this.loadType = loadType;
        this.networkAllowed = networkAllowed;
    }

    @Override
    public final void run() {
        // super.run() does nothing here, since no Runnable was passed to the Thread constructor.
        super.run();
        BookCacheHelper.openChapterNow(this.activity, this.bookId, this.chapterId,
                this.bookPath, this.startIndex, this.loadType, 0L, 0, 0, this.networkAllowed);
    }
}
