/*
 * Background job that draws one clipped region of a page into a tile bitmap, then posts a
 * TileRenderResultRunnable to the page view's UI thread and returns the tile.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.baidu.shucheng91.common.DisplayConfig;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.util.concurrent.Callable;

final class TileRenderCallable implements Callable {

    final PageView pageView;
    private final Rect clipRect;
    private final Bitmap bitmap;
    private final DisplayConfig size;
    private final PageTile tile;
    private final TileImageView callback;
    private final Rect bounds;

    TileRenderCallable(PageView pageView, Rect clipRect, Bitmap bitmap, DisplayConfig size, PageTile tile, TileImageView callback, Rect bounds) {
        this.pageView = pageView;
        this.clipRect = clipRect;
        this.bitmap = bitmap;
        this.size = size;
        this.tile = tile;
        this.callback = callback;
        this.bounds = bounds;
    }

    @Override
    public final Object call() {
        return renderTile();
    }

    private PageTile renderTile() {
        // The lock is this callable itself, so it only serializes calls on the same instance.
        synchronized (this) {
            try {
                // The page is drawn at its full size with only the clip region written; a null
                // clip or a null or recycled bitmap skips drawing.
                if (clipRect != null && bitmap != null && !bitmap.isRecycled()) {
                    pageView.drawPage(bitmap, size.width, size.height, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }

        // The result is posted whether the draw ran, was skipped or failed with a logged
        // exception.
        pageView.post(new TileRenderResultRunnable(this, callback, bitmap, size, bounds));
        return tile;
    }

}
