/*
 * Runs on the thread onCreate starts when no cover file exists, and downloads the cover for the
 * current bookId and imageUrl.
 */
package com.fenlatra.lite.ui.read;

import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;

final class CoverDownloadTask implements Runnable
{
    final EndRecommendActivity activity;

    CoverDownloadTask(EndRecommendActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        BookCacheHelper.downloadCover(activity.bookId, activity.imageUrl);
    }
}
