/*
 * Saves the current favorite as a note and leaves note mode. It then reloads the notes into the
 * text view, resets its page cache and redraws, and closes the second popup.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.ApplicationInit;

final class ApplyNoteChangesListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    ApplyNoteChangesListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        TextViewerActivity.saveCurrentNote(this.host.activity, ApplicationInit.getCurrentFavorite());
        this.host.activity.textDraw.setNoting(false);
        this.host.activity.textDraw.clearNoteState();
        this.host.activity.textDraw.reloadNotes();
        this.host.activity.textDraw.setBookNotes();
        this.host.activity.textDraw.resetPageCache();
        this.host.activity.textDraw.invalidate();
        this.host.activity.popupWindowTwo.dismiss();
    }
}
