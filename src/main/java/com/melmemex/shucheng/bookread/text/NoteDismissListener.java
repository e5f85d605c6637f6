/*
 * Leaves note mode without saving. It clears the text view's note state, refreshes the note
 * display and redraws, then dismisses the second popup and requests garbage collection.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.nd.android.pandareaderlib.book.TextBook;

final class NoteDismissListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    NoteDismissListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        ReadRecord currentFavorite = ApplicationInit.getCurrentFavorite();
        // When a current favorite exists, its text range is read. This throws if the page view is
        // not a TextBook, and the exception is not caught here.
        if (currentFavorite != null) {
            String text = ((TextBook) this.host.activity.pageView).getText(currentFavorite.getStartTime(), currentFavorite.getEndTime());
            if (text != null && !text.equals("")) {
                text.replaceAll("\r\n", "\n");
            }
        }
        this.host.activity.textDraw.setNoting(false);
        this.host.activity.textDraw.clearNoteState();
        this.host.activity.textDraw.refreshNoteView();
        this.host.activity.textDraw.invalidate();
        this.host.activity.popupWindowTwo.dismiss();
        System.gc();
    }
}
