/*
 * Opens a finished download when its dialog button is clicked, then closes a host activity. PDF
 * paths go to PdfViewActivity after the history database is opened and queried for that path; any
 * other path goes through FileOpener. Afterwards the activity stack is searched with
 * NotSystemActivityFilter, and the activity it returns is finished if CommonUtils reports it
 * alive. A null download does nothing.
 */
package com.baidu.shucheng91;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.baidu.shucheng91.bookread.pdf.view.PdfViewActivity;
import com.baidu.shucheng91.browser.filebrowser.FileOpener;
import com.baidu.shucheng91.common.ActivityStack;
import com.baidu.shucheng91.download.DownloadData;
import com.baidu.shucheng91.favorite.HistoryDb;
import com.baidu.shucheng91.favorite.model.BookDetail;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.File;
import java.util.Locale;

final class OpenDownloadClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;
    private final DownloadData downloadData;

    OpenDownloadClickListener(BaseActivity activity, DownloadData downloadData) {
        this.activity = activity;
        this.downloadData = downloadData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (downloadData == null) {
            return;
        }
        String path = downloadData.getFilePath();
        // The extension check lowercases with the default locale, so "Book.PDF" is treated as a
        // PDF.
        if (!TextUtils.isEmpty(path) && path.toLowerCase(Locale.getDefault()).endsWith(".pdf")) {
            // 读取该文件的历史记录
            HistoryDb db = null;
            // Database errors are logged and do not stop the PDF from opening.
            try {
                db = new HistoryDb();
                db.openDatabase();

                BookDetail book = db.getHistoryRecord(path);
                if (book != null) {
                    book.getStatus();
                }
            } catch (Exception e) {
                ErrorLogger.e(e);
            } finally {
                // The database is closed whether or not the lookup succeeded.
                db.closeDatabase();
            }

            PdfViewActivity.open(activity, path);
        } else {
            FileOpener.create(activity).openFile(new File(path));
        }

        BaseActivity host = ActivityStack.getInstance().findActivity(
                new NotSystemActivityFilter(this));
        if (CommonUtils.isActivityAlive(host)) {
            host.finish();
        }
    }
}
