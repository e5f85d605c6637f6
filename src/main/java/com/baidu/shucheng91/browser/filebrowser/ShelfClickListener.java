package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/**
 * Click handler that hides the action menu and then opens the browser's search scope dialog.
 */
final class ShelfClickListener implements View.OnClickListener {
    final FileBrowser browser;

    ShelfClickListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        browser.actionMenu.hide();
        browser.showSearchScopeDialog();
    }
}
