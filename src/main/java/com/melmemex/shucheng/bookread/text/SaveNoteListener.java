/*
 * Marks the text view's current note as deleted in the history database, keyed by its page index.
 * It then ends note editing, reloads and redraws the notes, and closes the first popup.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.favorite.HistoryDb;
import com.nd.android.pandareaderlib.util.ErrorLogger;

final class SaveNoteListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    SaveNoteListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        HistoryDb historyDb = new HistoryDb();
        historyDb.openDatabase();
        try {
            // A missing current note throws here and is logged, and the UI steps below still run.
            // The database is closed either way.
            historyDb.markNoteDeleted(this.host.activity.textDraw.getCurrentNote().getPageIndex());
        } catch (Exception e) {
            ErrorLogger.error(e);
        } finally {
            historyDb.closeDatabase();
        }
        this.host.activity.textDraw.setNoteEditing(false);
        this.host.activity.textDraw.setBookNotes();
        this.host.activity.textDraw.refreshNoteView();
        this.host.activity.textDraw.invalidate();
        this.host.activity.popupWindowOne.dismiss();
        this.host.activity.textDraw.setPopWndShowing(false);
    }
}
