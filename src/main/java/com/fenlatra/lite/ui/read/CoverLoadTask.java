/*
 * Fetches one recommended book's cover off the UI thread and shows it in an item slot. Each task
 * records its book as the latest for its slot in a shared map. On the UI thread the bitmap is
 * dropped unless the slot still maps to that same book, so an older, slower load cannot overwrite
 * a newer one.
 */
package com.fenlatra.lite.ui.read;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.baidu.shucheng91.common.BitmapUtils;
import com.fenlatra.lite.CacheManager;
import com.fenlatra.lite.request.Fetcher;
import com.fenlatra.lite.response.BookInfo;

final class CoverLoadTask implements Runnable
{
    /**
     * Holders are weak keys, so slots no longer referenced drop out. The synchronized wrapper
     * serializes access from the loading threads and the UI callbacks.
     */
    static final Map<EndRecommendActivity.RecommendItem, BookInfo.BookItem> latestBooks =
            Collections.synchronizedMap(new WeakHashMap<EndRecommendActivity.RecommendItem, BookInfo.BookItem>());
    final EndRecommendActivity activity;
    private final BookInfo.BookItem book;
    private final EndRecommendActivity.RecommendItem holder;

    CoverLoadTask(EndRecommendActivity activity, BookInfo.BookItem book, EndRecommendActivity.RecommendItem holder)
    {
        this.activity = activity;
        this.book = book;
        this.holder = holder;
        // The entry is recorded before the thread starts, so a later task for the same slot
        // replaces it even while this fetch is still running.
        latestBooks.put(holder, book);
    }

    @Override
    public final void run()
    {
        // A book with no cover URL leaves the slot's image unchanged.
        if (!TextUtils.isEmpty(book.coverUrl)) {
            final Bitmap bitmap = Fetcher.fetchBitmap(CacheManager.getCache(), System.currentTimeMillis(), book.coverUrl);

            // An invalid bitmap is dropped. The cover is set only if the slot still holds
            // this task's book.
            if (!BitmapUtils.isInvalid(bitmap)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is an identity check. If task A and then task B target slot 0, B
                        // replaces A's entry, so A's bitmap is discarded even when it arrives
                        // last.
                        if (latestBooks.get(holder) == book) {
                            new CoverSetTask(CoverLoadTask.this, holder, bitmap).run();
                        }
                    }
                });
            }
        }
    }
}
