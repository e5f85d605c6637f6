package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.EditText;

import com.baidu.shucheng91.browser.adapter.FileItem;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Confirm handler of the rename dialog. It checks the new name, builds the old and new full paths
 * of the selected row, and refuses busy shelf folders and name clashes. It then stores both paths
 * in renameFrom and renameTo and queues a RenameRunnable through browser.runWhenReady. Empty or
 * special-character names only hide the keyboard and show a toast, so the dialog stays open for
 * another try.
 */
final class RenameConfirmListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final EditText nameEditText;
    /** The paths of the rename under way, read by RenameRunnable. */
    String renameFrom;
    String renameTo;

    RenameConfirmListener(FileBrowser fileBrowser, EditText editText) {
        browser = fileBrowser;
        nameEditText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String input = nameEditText.getText().toString();
        if (input.trim().equals("")) {
            CommonUtils.hideSoftInput(nameEditText);
            ToastUtil.show(browser.getString(R.string.Filenameempty));
        } else if (input.contains("\"") || input.contains("*")) {
            CommonUtils.hideSoftInput(nameEditText);
            ToastUtil.show(browser.getString(R.string.filename_contain_special_word));
        } else if (browser.selectedItem < 0 || browser.selectedItem >= browser.displayItems.size()) {
            CommonUtils.hideSoftInput(nameEditText);
            dialogInterface.dismiss();
            ToastUtil.showError(R.string.operation_error);
        } else {
            String newPath;
            String oldPath;
            // Rows in a whole-storage search hold full paths from anywhere, so the new name
            // replaces the last path segment: "/a/b/old.txt" with "new" gives "/a/b/new".
            if (browser.wholeSearch) {
                oldPath = browser.displayItems.get(browser.selectedItem).getPath();
                newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + input;
            } else {
                // Only the row's file name is kept and joined to currentDir, as is the new name.
                String fileName = browser.displayItems.get(browser.selectedItem).getPath();
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                oldPath = browser.currentDir + "/" + fileName;
                newPath = browser.currentDir + "/" + input;
            }
            File file = new File(oldPath);
            // Named shelf folders in use by a download are refused, as in deletion. A failed
            // remote check is only logged as a warning, and the rename goes on.
            if (file.isDirectory()) {
                String name = file.getName();
                if ((name.equals(browser.getString(R.string.label_novel)) || name.equals(browser.getString(R.string.label_cartoon)) || name.equals(browser.getString(R.string.label_magazine)) || name.equals(browser.getString(R.string.label_book))) && browser.downloadProvider != null) {
                    try {
                        if (browser.downloadProvider.isInUse(name)) {
                            ToastUtil.showError(R.string.hint_dirinused);
                            return;
                        }
                    } catch (RemoteException e) {
                        ErrorLogger.logWarning(e);
                    }
                }
            } else {
                // Files keep their original extension
                newPath = newPath + oldPath.substring(oldPath.lastIndexOf("."));
            }
            // Renaming "/d/old.txt" to "old" gives "/d/old" plus ".txt", which is the old path, so
            // the dialog just closes.
            if (newPath.equals(oldPath)) {
                CommonUtils.hideSoftInput(nameEditText);
                dialogInterface.dismiss();
            } else if (new File(newPath).exists()) {
                CommonUtils.hideSoftInput(nameEditText);
                dialogInterface.dismiss();
                ToastUtil.show(R.string.edit_name_failed_for_same_name);
            } else {
                CommonUtils.hideSoftInput(nameEditText);
                // RenameRunnable reads these fields when it runs, so they must be set before it is
                // queued.
                renameFrom = oldPath;
                renameTo = newPath;
                browser.runWhenReady(new RenameRunnable(this));
            }
        }
    }
}
