/*
 * Puts a fetched bitmap into a slot's cover view. CoverLoadTask runs it directly on the UI thread
 * after confirming the slot still wants that book.
 */
package com.fenlatra.lite.ui.read;

import android.graphics.Bitmap;

final class CoverSetTask implements Runnable
{
    final CoverLoadTask task;
    private final EndRecommendActivity.RecommendItem holder;
    private final Bitmap bitmap;

    CoverSetTask(CoverLoadTask task, EndRecommendActivity.RecommendItem holder, Bitmap bitmap)
    {
        this.task = task;
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        this.holder.coverView.setImageBitmap(this.bitmap);
    }
}
