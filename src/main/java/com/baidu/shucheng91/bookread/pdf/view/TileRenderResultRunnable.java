/*
 * Runs on the UI thread after a tile render: shows the tile bitmap in its target view, records the
 * render's size and bounds on the page view, moves the tile container to those bounds and redraws
 * the page view.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.shucheng91.common.DisplayConfig;

final class TileRenderResultRunnable implements Runnable {

    private final Bitmap bitmap;
    private final TileImageView target;
    private final DisplayConfig size;
    private final Rect bounds;
    final TileRenderCallable renderTask;

    TileRenderResultRunnable(TileRenderCallable renderTask, TileImageView target, Bitmap bitmap, DisplayConfig size, Rect bounds) {
        this.renderTask = renderTask;
        this.target = target;
        this.bitmap = bitmap;
        this.size = size;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        if (target != null) {
            target.setImageBitmap(bitmap);
            target.invalidate();
        }
        // tileRect is set before it is read for the container layout just below.
        renderTask.pageView.layoutSize = size;
        renderTask.pageView.tileRect = bounds;
        if (renderTask.pageView.tileContainer != null) {
            renderTask.pageView.tileContainer.layout(renderTask.pageView.tileRect.left, renderTask.pageView.tileRect.top, renderTask.pageView.tileRect.right, renderTask.pageView.tileRect.bottom);
        }
        renderTask.pageView.invalidate();
    }
}
