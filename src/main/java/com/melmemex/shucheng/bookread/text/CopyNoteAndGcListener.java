/*
 * Copies the text range of the application's current favorite to the clipboard with CRLF line
 * breaks converted to LF. It then shows a success toast and requests garbage collection.
 */
package com.melmemex.shucheng.bookread.text;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.favorite.model.ReadRecord;
import com.nd.android.pandareaderlib.book.TextBook;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

final class CopyNoteAndGcListener implements View.OnClickListener {
    final ReaderMessageHandler host;

    CopyNoteAndGcListener(ReaderMessageHandler readerMessageHandler) {
        this.host = readerMessageHandler;
    }

    @Override
    public final void onClick(View view) {
        try {
            String text = "";
            ReadRecord currentFavorite = ApplicationInit.getCurrentFavorite();
            // With no current favorite, the clipboard receives an empty string and the toast still
            // appears.
            if (currentFavorite != null) {
                text = ((TextBook) this.host.activity.pageView).getText(currentFavorite.getStartTime(), currentFavorite.getEndTime());
                if (!(text == null || text.equals(""))) {
                    text = text.replaceAll("\r\n", "\n");
                }
            }
            ((ClipboardManager) this.host.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
            Toast.makeText(this.host.activity.getApplicationContext(), this.host.activity.getString(R.string.hint_copy_success), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        // Runs whether or not the copy succeeded.
        System.gc();
    }
}
