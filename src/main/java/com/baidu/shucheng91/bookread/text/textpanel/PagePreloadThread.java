/*
 * Adds loopCount previous pages to a TextDraw in the background. It runs only if busy is clear and
 * holds busy while it works. It polls every 10 ms until needsRedraw is true, then appends the
 * pages, requests a redraw and sends 0 to the callback handler when one was given.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.os.Handler;

final class PagePreloadThread extends Thread {
    private final Handler callbackHandler;
    private final int loopCount;
    final TextDraw textDraw;

    PagePreloadThread(TextDraw draw, int count, Handler handler) {
        this.textDraw = draw;
        this.loopCount = count;
        this.callbackHandler = handler;
    }

    @Override
    public final void run() {
        if (!this.textDraw.busy) {
            this.textDraw.busy = true;
            while (!this.textDraw.needsRedraw) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < this.loopCount; i++) {
                this.textDraw.appendPrevPage();
            }
            this.textDraw.postInvalidate();
            this.textDraw.busy = false;
            if (this.callbackHandler != null) {
                this.callbackHandler.sendEmptyMessage(0);
            }
        }
    }
}
