package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Dialog button handler whose click does nothing; it changes no browser state and does not dismiss
 * the dialog itself.
 */
final class EmptyDialogListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;

    EmptyDialogListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
