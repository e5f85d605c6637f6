package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Scope choice handler that starts a whole-storage search using the tapped index as the scope.
 * Index 0 opens the keyword search panel; any other index reloads at once from the storage root.
 */
final class FolderScanDialogListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;

    FolderScanDialogListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        browser.wholeSearch = true;
        browser.searchScopeIndex = i;
        if (i == 0) {
            FileBrowser.showSearchPanel(browser);
        } else {
            browser.handler.sendEmptyMessage(7030);
        }
    }
}
