/*
 * Cancel button of the add-note popup, wired in ReaderMessageHandler's add-note case. It closes
 * popupWindowTwo, leaves noting mode and redraws the page without the pending selection.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.nd.android.pandareaderlib.book.TextBookReader;

final class NoteCancelClickListener implements android.view.View.OnClickListener {

    final ReaderMessageHandler handler;

    NoteCancelClickListener(ReaderMessageHandler messageHandler) {
        handler = messageHandler;
    }

    @Override
    public final void onClick(View v) {
        String note = null;
        ReadRecord favorite = ApplicationInit.getCurrentFavorite();
        if(favorite != null) {
            note = ((TextBookReader) handler.activity.pageView).loadNoteText(favorite.getStartTime(), favorite.getEndTime());
            if(note != null && !note.equals(""))
                note.replaceAll("\r\n", "\n");
        }
        // The popup is closed first; the layout is then redone only after both state changes
        // below, so the redraw shows neither noting mode nor the selection.
        handler.activity.popupWindowTwo.dismiss();
        handler.activity.textDraw.setNoting(false);
        // Drops the selection record too, or the page keeps drawing it as a mark.
        handler.activity.textDraw.clearNoteState();
        handler.activity.textDraw.refreshLayout();
        handler.activity.textDraw.invalidate();
        System.gc();
    }

}
