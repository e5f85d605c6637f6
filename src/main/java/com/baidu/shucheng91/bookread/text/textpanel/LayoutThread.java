/*
 * Runs the first layout of a TextDraw off the UI thread while holding the TextDraw's monitor, and
 * only when no page is loaded yet. If another load has set busy, it only sends 60633 to
 * initHandler. Otherwise it resets state, lays out, loads the first content, signals completion
 * once and then fills the neighbouring content before clearing busy. The page-turn mode chooses
 * between loading chapters and appending pages. At the end the run asks the downloader for one
 * more page and notifies TextDraw.
 */
package com.baidu.shucheng91.bookread.text.textpanel;

import android.content.Context;

import com.baidu.shucheng91.zone.novelzone.BookDownloader;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class LayoutThread extends Thread {
    final TextDraw textDraw;

    LayoutThread(TextDraw draw) {
        this.textDraw = draw;
    }

    @Override
    public final void run() {
        synchronized (this.textDraw) {
            if (this.textDraw.isPageEmpty()) {
                this.textDraw.setBookNotes();
                if (this.textDraw.busy) {
                    this.textDraw.initHandler.sendEmptyMessage(60633);
                } else {
                    this.textDraw.busy = true;
                    this.textDraw.initDone = false;
                    TextDraw.resetLoadState(this.textDraw);
                    TextDraw.initTextSettings(this.textDraw);
                    this.textDraw.updateLayout();
                    if (this.textDraw.settings.getPageTurnMode() == 1) {
                        this.textDraw.loadChapter(1);
                    } else {
                        this.textDraw.appendNextPage();
                    }
                    // initDone was cleared before loading, so the completion message is sent here
                    // unless one of the loading calls already set it.
                    if (!this.textDraw.initDone) {
                        TextDraw.onLoadComplete(this.textDraw);
                        this.textDraw.initHandler.sendEmptyMessage(60633);
                        this.textDraw.initDone = true;
                    }
                    this.textDraw.postInvalidate();
                    // When loading still produced no page, adjacent content is prefetched instead
                    // of filling chapters or pages around the first one.
                    if (this.textDraw.isPageEmpty()) {
                        TextDraw.prefetchAdjacent(this.textDraw);
                    } else if (this.textDraw.settings.getPageTurnMode() == 1) {
                        this.textDraw.loadChapter(2);
                        this.textDraw.loadChapter(3);
                        this.textDraw.preloadChapter(2);
                        this.textDraw.preloadChapter(1);
                    } else {
                        this.textDraw.appendNextPage();
                        this.textDraw.appendNextPage();
                        this.textDraw.appendPrevPage();
                        this.textDraw.appendPrevPage();
                    }
                    this.textDraw.scrollHandler.sendEmptyMessage(1);
                    // busy is cleared only after the neighbours are filled. PreloadThread and
                    // PagePreloadThread check it without locking, so until then they skip their
                    // work.
                    this.textDraw.busy = false;
                    this.textDraw.cacheReady = true;
                    Context context = this.textDraw.context;
                    BookDownloader dl = BookDownloader.getInstance();
                    if (dl != null) {
                        ErrorLogger.info(new StringBuilder(String.valueOf(dl.getLocalPath())).toString());
                        dl.downloadPage(dl.getLimit() + 1);
                    }
                    TextDraw.notifyLoadFinished(this.textDraw);
                }
            }
        }
    }
}
