/*
 * On click, reads the text spanned by the text view's current note from the page view, treated as
 * a TextBook. Nothing happens when no note is current.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.nd.android.pandareaderlib.book.TextBook;

final class NoteTextListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    NoteTextListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        ReadRecord currentNote = this.host.activity.textDraw.getCurrentNote();
        if (currentNote != null) {
            // A page view that is not a TextBook raises ClassCastException, which is not caught
            // here.
            String text = ((TextBook) this.host.activity.pageView).getText(currentNote.getStartTime(), currentNote.getEndTime());
            if (text != null && !text.equals("")) {
                text.replaceAll("\r\n", "\n");
            }
        }
    }
}
