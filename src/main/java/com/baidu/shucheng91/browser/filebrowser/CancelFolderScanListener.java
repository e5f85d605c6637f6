/*
 * Dialog button handler that clears the browser's wholeSearch flag and cancels the dialog, so
 * later reloads and swipes work on currentDir again.
 */
package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

final class CancelFolderScanListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;

    CancelFolderScanListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        browser.wholeSearch = false;
        dialogInterface.cancel();
    }
}
