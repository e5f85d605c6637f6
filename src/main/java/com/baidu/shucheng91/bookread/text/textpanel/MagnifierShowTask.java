/*
 * Builds and shows the magnifier popup. When a long press has left pending set, it clears the flag
 * and captures the zoom frame above the touch point, or below it when there is no room above. It
 * then crops a strip of the host's parent drawing cache around the touched column, scales the
 * strip into the frame and gives both bitmaps to the magnifier view. Every run then applies the
 * panel offsets and shows the popup at the host view's origin plus position. Failures while
 * building the bitmaps are logged, and the popup is still shown.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.shucheng91.common.ContentInsets;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class MagnifierShowTask implements Runnable {
    final MagnifierPanel panel;

    MagnifierShowTask(MagnifierPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        try {
            this.panel.host.resetState();
            int reloadDist;
            int leftMargin;
            int topMargin;
            View drawingView;
            int capacity;
            int cols;
            // Only the run that finds pending true rebuilds the bitmaps. Later runs only
            // reposition and show the popup.
            if (this.panel.pending) {
                this.panel.pending = false;

                try {
                    this.panel.zoomBitmap = this.panel.captureAbove().getBitmap();
                    this.panel.magnifierView.setZoomBitmap(this.panel.zoomBitmap);
                    this.panel.magnifierDown = true;
                    reloadDist = (int) this.panel.yToOffset(this.panel.touchY);
                    leftMargin = reloadDist + this.panel.topBound();
                    // The frame top sits its own height plus offsetAbove above the touch. If that
                    // would be negative, the frame flips below the touch and is recaptured from
                    // captureBelow().
                    topMargin = (int) (this.panel.touchY - (float) this.panel.zoomBitmap.getHeight() - MagnifierPanel.offsetAbove);
                    if (topMargin < 0) {
                        topMargin = (int) (this.panel.touchY + MagnifierPanel.offsetBelow);
                        this.panel.zoomBitmap = this.panel.captureBelow().getBitmap();
                        this.panel.magnifierView.setZoomBitmap(this.panel.zoomBitmap);
                        this.panel.magnifierDown = false;
                    }

                    this.panel.magnifierView.setMagnifierDown(this.panel.magnifierDown);
                    // Centers the frame horizontally on touchX.
                    this.panel.position.set((int) this.panel.touchX - this.panel.zoomBitmap.getWidth() / 2, topMargin);
                    drawingView = this.panel.host.getView();
                    ((View) drawingView.getParent()).setDrawingCacheEnabled(true);
                    ((View) drawingView.getParent()).buildDrawingCache(true);
                    Bitmap parentCache = ((View) drawingView.getParent()).getDrawingCache(true);
                    // A null cache gets one refresh and one rebuild. If it is still null, no
                    // content bitmap is set.
                    if (parentCache == null) {
                        this.panel.refreshDrawingCache();
                        ((View) drawingView.getParent()).buildDrawingCache(true);
                        parentCache = ((View) drawingView.getParent()).getDrawingCache(true);
                    }

                    if (parentCache != null) {
                        int noteStartX = this.panel.host.getCharWidth();
                        int charGap = this.panel.host.getCharSpacing();
                        int charWidth = this.panel.host.getLineSpacing();
                        // Source rectangle: its top is reloadDist plus topBound(), floored at 0,
                        // minus half of getCharSpacing(). Its height is getCharWidth() plus twice
                        // getCharSpacing(). Scale maps that height onto the frame height less
                        // 25dp, and the source width is the frame width less 10dp, divided by
                        // scale. E.g. a height of 60 against 120 gives scale 2, and 300 then gives
                        // a width of 150.
                        capacity = leftMargin >= 0 ? leftMargin : 0;
                        leftMargin = capacity - charGap / 2;
                        topMargin = noteStartX + charGap * 2;
                        float scale = (float) (this.panel.zoomBitmap.getHeight() - CommonUtils.dpToPixelsInt(25.0F)) / (float) topMargin;
                        capacity = (int) ((float) (this.panel.zoomBitmap.getWidth() - CommonUtils.dpToPixelsInt(10.0F)) / scale);
                        // With a step of getCharWidth() plus getLineSpacing(), e.g. 50, and a
                        // width of 150, cols is 3. It is decremented to 2, so the crop starts cols
                        // / 2 = 1 step before the touched column's start.
                        cols = capacity / (noteStartX + charWidth);
                        int cx = ((int) this.panel.touchX - TextDraw.indentWidth) / (noteStartX + charWidth);
                        // Direction -1, a press below the half, moves one column toward lower x.
                        if (this.panel.direction == -1) {
                            --cx;
                        }

                        int noteStartX1 = TextDraw.indentWidth + cx * (noteStartX + charWidth);
                        --cols;
                        reloadDist = noteStartX1 - (noteStartX + charWidth) * (cols / 2);
                        if (reloadDist < 0) {
                            reloadDist = 0;
                        }

                        if (this.panel.textDraw.getNoteOffsetY() == 1) {
                            reloadDist += ContentInsets.getContentInsets().left;
                        }

                        // Shifts the crop left until it fits the cache's width. The top is then
                        // clamped so the crop fits the cache's height and is not negative.
                        while (reloadDist + capacity > parentCache.getWidth()) {
                            --reloadDist;
                        }

                        if (leftMargin + topMargin > parentCache.getHeight()) {
                            leftMargin = parentCache.getHeight() - topMargin;
                        }

                        if (leftMargin < 0) {
                            leftMargin = 0;
                        }

                        this.panel.contentBitmap = Bitmap.createBitmap(parentCache, reloadDist, leftMargin, capacity, topMargin);
                        this.panel.matrix.reset();
                        this.panel.matrix.postScale(scale, scale);
                        // The second createBitmap applies the scale matrix, so the content bitmap
                        // ends up scale times the crop size.
                        this.panel.contentBitmap = Bitmap.createBitmap(this.panel.contentBitmap, 0, 0, capacity, topMargin, this.panel.matrix, true);
                        this.panel.magnifierView.setContentBitmap(this.panel.contentBitmap);
                    }
                } catch (Exception exception) {
                    ErrorLogger.logException(exception);
                }
            }

            MagnifierPanel.applyOffsets(this.panel);
            this.panel.popup.showAtLocation(this.panel.host.getView(), 0, this.panel.host.getView().getLeft() + this.panel.position.x, this.panel.host.getView().getTop() + this.panel.position.y);
        } catch (Throwable throwable) {
            ErrorLogger.logError(throwable);
        }

    }
}
