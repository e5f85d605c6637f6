package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

import java.io.File;

/**
 * Dialog button handler that dismisses its dialog and then passes its two stored files, in
 * constructor order, to FileBrowser.startMove along with the browser.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final File sourceFile;
    private final File targetFile;

    DeleteConfirmListener(FileBrowser fileBrowser, File file, File file2) {
        browser = fileBrowser;
        sourceFile = file;
        targetFile = file2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        FileBrowser.startMove(browser, this.sourceFile, this.targetFile);
    }
}
