package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.baidu.shucheng91.common.ToastUtil;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Confirm handler for deleting the selected list entry. It refuses a named shelf folder while a
 * download is using it, checks the selection index, and then runs the deletion on a
 * DeleteFileThread so the click returns at once.
 */
final class DeleteFileListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final File targetFile;

    DeleteFileListener(FileBrowser fileBrowser, File file) {
        browser = fileBrowser;
        targetFile = file;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String name;
        if (targetFile.isDirectory()) {
            name = targetFile.getName();
            // Only folders whose names match one of the four label strings are checked. The check
            // needs downloadProvider, which is set once the download service connects; before
            // that, no check is made.
            if ((name.equals(browser.getString(R.string.label_novel)) || name.equals(browser.getString(R.string.label_cartoon)) || name.equals(browser.getString(R.string.label_magazine)) || name.equals(browser.getString(R.string.label_book))) && browser.downloadProvider != null) {
                try {
                    if (browser.downloadProvider.isInUse(name)) {
                        ToastUtil.showError(R.string.hint_dirinused);
                        return;
                    }
                } catch (RemoteException e) {
                    ErrorLogger.logError(e);
                }
            }
        }
        Thread deleteFileThread = new DeleteFileThread(this);
        // The thread reads displayItems at selectedItem. An index out of range therefore stops
        // here with an error toast and the thread is never started.
        if (browser.selectedItem < 0 || browser.selectedItem >= browser.displayItems.size()) {
            ToastUtil.showError(R.string.operation_error);
        } else {
            deleteFileThread.start();
        }
    }
}
