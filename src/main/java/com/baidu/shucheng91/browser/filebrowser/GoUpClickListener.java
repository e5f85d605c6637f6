package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;

/**
 * Click handler that treats a tap on its view the same as the back key, by calling
 * browser.handleBackKey.
 */
final class GoUpClickListener implements View.OnClickListener {
    final FileBrowser browser;

    GoUpClickListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onClick(View view) {
        browser.handleBackKey();
    }
}
