package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/**
 * Click handler that hides the action menu, but only while the browser's activity reference is
 * set.
 */
final class RefreshClickListener implements View.OnClickListener {
    final FileBrowser browser;

    RefreshClickListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        if (browser.activity != null) {
            browser.actionMenu.hide();
        }
    }
}
