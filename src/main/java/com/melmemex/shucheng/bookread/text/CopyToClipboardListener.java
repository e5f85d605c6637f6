/*
 * Copies the text range of the note the text view currently holds to the clipboard, with CRLF
 * converted to LF, and confirms with a toast.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.nd.android.pandareaderlib.book.TextBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

final class CopyToClipboardListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    CopyToClipboardListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        try {
            String text = "";
            ReadRecord currentNote = this.host.activity.textDraw.getCurrentNote();
            // When there is no current note, an empty string is copied and the success toast still
            // shows.
            if (currentNote != null) {
                // The note's start and end times serve as the range bounds passed to getText.
                text = ((TextBook) this.host.activity.pageView).getText(currentNote.getStartTime(), currentNote.getEndTime());
                if (!(text == null || text.equals(""))) {
                    text = text.replaceAll("\r\n", "\n");
                }
            }
            ((ClipboardManager) this.host.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
            Toast.makeText(this.host.activity.getApplicationContext(), this.host.activity.getString(R.string.hint_copy_success), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }
}
