package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;

import com.melmemex.zhuishu.R;

/**
 * Handles a pick in a file operation menu. It clears refreshPending and dismisses the browser's
 * operation dialog. It then opens the new-folder dialog for the fileoperations_2 menu, or
 * otherwise runs the picked operation.
 */
final class OperationDialogListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final int operationArrayId;

    OperationDialogListener(FileBrowser fileBrowser, int i) {
        browser = fileBrowser;
        operationArrayId = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        browser.refreshPending = false;
        if (browser.operationDialog != null) {
            browser.operationDialog.dismiss();
        }
        if (operationArrayId == R.array.fileoperations_2) {
            browser.createFolderDialog().show();
        } else {
            FileBrowser fileBrowser = browser;
            FileBrowser fileBrowser2 = browser;
            // adjustOperationIndex uses the menu array that was shown to turn the tapped position
            // into the value performOperation takes.
            FileBrowser.performOperation(fileBrowser, FileBrowser.adjustOperationIndex(operationArrayId, i));
        }
    }
}
