package com.baidu.shucheng91.bookread.picture;

import android.graphics.Bitmap;

/**
 * Delivers one fetched bitmap to the loader's callback on the handler's thread, passing its offset
 * and a success flag that this constructor always sets true.
 */
final class PostBitmapTask implements Runnable {

    final PageRenderTask renderer;
    private final int position;
    private final int index;
    private final boolean success;
    private final Bitmap bitmap;

    PostBitmapTask(PageRenderTask runnable, int position, int index, Bitmap bitmap) {
        this.renderer = runnable;
        this.position = position;
        this.index = index;
        this.bitmap = bitmap;
        success = true;
    }

    @Override
    public final void run() {
        // If the loader was cancelled or has moved to another page meanwhile, the bitmap is
        // recycled instead of delivered; for example, a bitmap rendered for page 5 is recycled
        // when currentIndex is now 6.
        if (!renderer.worker.isCancelled() && position == renderer.worker.currentIndex) {
            renderer.worker.callback.onBitmapLoaded(index, bitmap, success);
        } else if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
