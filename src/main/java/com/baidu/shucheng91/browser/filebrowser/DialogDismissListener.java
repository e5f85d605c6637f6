package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Clears the browser's refreshPending flag whenever this dialog closes, so the next row tap opens
 * the entry instead of being swallowed.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FileBrowser browser;

    DialogDismissListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        browser.refreshPending = false;
    }
}
