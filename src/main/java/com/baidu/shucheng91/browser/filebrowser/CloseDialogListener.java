package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog it was clicked in and changes no browser state.
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;

    CloseDialogListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
