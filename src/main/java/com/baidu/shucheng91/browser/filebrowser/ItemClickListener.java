package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tap handler for list rows. A tap that follows a long press only clears refreshPending.
 * Otherwise, when no scan is running, it clears the selection and opens the tapped row.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final FileBrowser browser;

    ItemClickListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        if (browser.refreshPending) {
            browser.refreshPending = false;
        } else if (!browser.operating) {
            browser.selectedItem = -1;
            FileBrowser.openItem(browser, i);
        }
    }
}
