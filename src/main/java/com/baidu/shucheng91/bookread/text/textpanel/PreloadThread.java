/*
 * Adds two following pages to a TextDraw in the background, clearing pendingLoad after each one.
 * Like PagePreloadThread, it works only when busy is clear and waits in 10 ms steps for
 * needsRedraw. It then releases busy before posting a redraw and sending 1 to the optional
 * callback handler.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.os.Handler;

final class PreloadThread extends Thread {
    private final Handler callbackHandler;
    private final int loopCount;
    final TextDraw textDraw;

    PreloadThread(TextDraw draw, Handler handler) {
        this.textDraw = draw;
        this.loopCount = 2;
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
                this.textDraw.appendNextPage();
                this.textDraw.pendingLoad = false;
            }
            this.textDraw.busy = false;
            this.textDraw.postInvalidate();
            if (this.callbackHandler != null) {
                this.callbackHandler.sendEmptyMessage(1);
            }
        }
    }
}
