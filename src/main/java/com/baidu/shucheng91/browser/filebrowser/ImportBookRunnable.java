package com.baidu.shucheng91.browser.filebrowser;

import com.baidu.shucheng91.bookshelf.FileClassifier;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.fenlatra.lite.c.helper.BookImporter;
import com.fenlatra.lite.ui.book.BookBroadcasts;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Background import of one file. It copies sourceFile to targetFile through FileDownloader, adds a
 * copied book to the shelf, queues a reload of the listing and shows a completion toast. Any
 * exception is logged and ends the run, which skips the reload and the toast.
 */
final class ImportBookRunnable implements Runnable {
    final FileBrowser browser;
    private final File sourceFile;
    private final File targetFile;

    ImportBookRunnable(FileBrowser fileBrowser, File file, File file2) {
        browser = fileBrowser;
        sourceFile = file;
        targetFile = file2;
    }

    @Override
    public final void run() {
        try {
            // The classifier is built from the shelf filter, the included-folder list and the
            // supported file list, in that order.
            FileClassifier fileClassifier = new FileClassifier(browser.getResources().getStringArray(R.array.bookShelfFilter), browser.getResources().getStringArray(R.array.bookShelfIncludeFolder), browser.getResources().getStringArray(R.array.list_file));
            FileDownloader.importFile(this.sourceFile.getAbsolutePath(), this.targetFile.getAbsolutePath(), fileClassifier);
            // A copied book joins the shelf as the local import screen's books do.
            if (this.targetFile.isFile()) {
                BookImporter.importBooks(new ArrayList<File>(Collections.singletonList(this.targetFile)));
                BookBroadcasts.sendBookChanged(browser);
            }
            // Handler may be null at this point. The reload is queued only when the handler
            // exists, and message 7030 arrives 100 ms later.
            if (browser.handler != null) {
                browser.handler.sendEmptyMessageDelayed(7030, 100);
            }
            ToastUtil.show(R.string.import_complete);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }
}
