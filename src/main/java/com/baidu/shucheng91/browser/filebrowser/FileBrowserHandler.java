package com.baidu.shucheng91.browser.filebrowser;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Main-thread handler through which background work reports back to the browser, chosen by
 * message.what. 7020 shows the rename-success toast, 7030 reloads the listing, 7040 shows scan
 * results carried in message.obj, and 7050 pads the action menu items. Other codes are ignored.
 */
final class FileBrowserHandler extends Handler {
    final FileBrowser browser;

    FileBrowserHandler(FileBrowser fileBrowser) {
        browser = fileBrowser;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 7020:
                ToastUtil.show(R.string.renamesuccess);
                return;
            // During a whole-storage search the reload starts from the storage root; otherwise it
            // starts from currentDir.
            case 7030:
                // Reload the current listing
                FileBrowser.navigate(browser, browser.wholeSearch ? new File(FileResolver.getRootPath()) : browser.currentDir);
                return;
            // FileScanRunnable posts this with a non-null File array. Clearing operating here lets
            // row taps and long presses act again.
            case 7040:
                // Scan results are ready
                browser.operating = false;
                FileBrowser.showFiles(browser, (File[]) message.obj);
                browser.updatePathLabel();
                FileBrowser.resetListDivider(browser);
                ListView listView = (ListView) browser.findViewById(R.id.list);
                // Applies the list's selected position again now that the new rows are shown.
                listView.setSelection(listView.getSelectedItemPosition());
                return;
            // Each menu item gets the padding values 10, 7, 30 and 7 dp, converted to pixels.
            case 7050:
                for (int i = 0; i < browser.actionMenu.getCount(); i++) {
                    browser.actionMenu.setItemPadding(i, CommonUtils.dpToPixelsInt(10.0f), CommonUtils.dpToPixelsInt(7.0f), CommonUtils.dpToPixelsInt(30.0f), CommonUtils.dpToPixelsInt(7.0f));
                }
                return;
            default:
                return;
        }
    }
}
