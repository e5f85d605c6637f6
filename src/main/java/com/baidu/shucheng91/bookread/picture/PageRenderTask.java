package com.baidu.shucheng91.bookread.picture;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Runs as the background loop of a ViewImage.BitmapLoader. It sleeps on the loader's monitor until
 * currentIndex names a page, then fetches bitmaps for that page and for the neighbours given by
 * callback.getOffsets(). Each bitmap goes to the view's handler as a PostBitmapTask, and a
 * PostCallbackTask is posted after the pass, so the handler runs them in that order. The stopped
 * flag is checked before each pass.
 */
final class PageRenderTask implements Runnable {
    
    final ViewImage.BitmapLoader worker;
    
    PageRenderTask(ViewImage.BitmapLoader worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        int renderPageIndex = -1;
        while (!worker.stopped) {
            synchronized (worker) {
                // Setting waiting and calling notify tells a thread blocked on the loader's
                // monitor that this loop is idle; waiting is cleared once a page index is taken.
                worker.waiting = true;
                worker.notify();
                // The loop waits only when no page is requested (-1) or the requested page was
                // already rendered; after waking it takes whatever currentIndex holds then. An
                // interrupt restarts the loop, which rechecks stopped.
                if (worker.currentIndex == -1 || renderPageIndex == worker.currentIndex) {
                    try {
                        worker.wait();
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
                renderPageIndex = worker.currentIndex;
                worker.waiting = false;
            }
            if (renderPageIndex != -1) {
                int maxPageCount = worker.view.pictureList.getCount();
                int[] offsets = worker.callback.getOffsets();
                // Example: page 5, offsets {0, 1, -1} and 6 pictures give pages 5, 6 (skipped as
                // out of range) and 4.
                for (int i = 0; i < offsets.length; i++) {
                    int offset = offsets[i];
                    int calcPageIndex = renderPageIndex + offset;
                    if (calcPageIndex >= 0 && calcPageIndex < maxPageCount) {
                        PictureList.Entry entry = worker.view.pictureList.getPicture(renderPageIndex + offset);
                        // A missing entry or a cancellation ends the whole pass, not just this
                        // offset; the finish task below is still posted.
                        if (entry == null) {
                            break;
                        }
                        if (worker.isCancelled()) {
                            break;
                        }
                        // shouldLoad lets the callback skip offsets it does not want, and each
                        // bitmap is tagged with renderPageIndex so a result for an old page can be
                        // dropped on delivery.
                        if (worker.callback.shouldLoad(offset)) {
                            Bitmap bitmap = entry.getBitmap();
                            worker.view.handler.post(new PostBitmapTask(this, renderPageIndex, offset, bitmap));
                        }
                    }
                }
                Handler handler = worker.view.handler;
                boolean cancelled = worker.isCancelled();
                handler.post(new PostCallbackTask(this, cancelled));
            }
        }
    }
}
