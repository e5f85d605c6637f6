package com.fenlatra.lite.ui.read;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.shucheng91.common.BitmapUtils;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;

final class CoverLoadTask implements Runnable
{
    final EndRecommendActivity activity;
    private final BookInfo.BookItem book;
    private final EndRecommendActivity.RecommendItem holder;

    CoverLoadTask(EndRecommendActivity activity, BookInfo.BookItem book, EndRecommendActivity.RecommendItem holder)
    {
        this.activity = activity;
        this.book = book;
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        // Books without a cover URL leave the slot's previous image.
        if (!TextUtils.isEmpty(book.coverUrl)) {
            // Blocking fetch; this task always runs on its own thread.
            Bitmap bitmap = Fetcher.fetchBitmap(CacheManager.getCache(), System.currentTimeMillis(), book.coverUrl);

            // An invalid bitmap is dropped. The slot is not rechecked, so the last fetch to finish
            // sets the cover.
            if (!BitmapUtils.isInvalid(bitmap)) {
                activity.runOnUiThread(new CoverSetTask(this, holder, bitmap));
            }
        }
    }
}
