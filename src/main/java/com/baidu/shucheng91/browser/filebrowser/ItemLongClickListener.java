package com.baidu.shucheng91.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.shucheng91.util.CommonUtils;

/**
 * Long-press handler that hides the keyboard and sets refreshPending so the following tap is
 * ignored. It then opens the operation menu for the pressed row.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileBrowser browser;

    ItemLongClickListener(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        CommonUtils.hideKeyboard(browser);
        browser.refreshPending = true;
        // Row 0 can be operated on only when currentDir is the storage root, and nothing opens
        // while a scan runs. Returning false lets the tap fire as well.
        if (!browser.operating && (i != 0 || FileOpener.isStorageRoot(browser.currentDir))) {
            browser.selectedItem = i;
            FileBrowser.chooseOperationMenu(browser);
        }
        return false;
    }
}
