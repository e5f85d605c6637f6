package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/**
 * Click handler that toggles the browser's action menu, hiding it when it is showing and otherwise
 * showing it with the browser passed in.
 */
final class ToggleSelectClickListener implements View.OnClickListener {
    final FileBrowser browser;

    ToggleSelectClickListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        if (browser.actionMenu.isShowing()) {
            browser.actionMenu.hide();
        } else {
            browser.actionMenu.show(browser);
        }
    }
}
