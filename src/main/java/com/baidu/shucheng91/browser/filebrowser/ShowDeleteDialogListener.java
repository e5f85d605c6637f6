package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/**
 * Click handler that hides the action menu and then asks the browser to show its managed dialog
 * with id 6020.
 */
final class ShowDeleteDialogListener implements View.OnClickListener {
    final FileBrowser browser;

    ShowDeleteDialogListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        browser.actionMenu.hide();
        browser.showDialog(6020);
    }
}
