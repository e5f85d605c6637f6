package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.ErrorLogger;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Handles the confirm button of the new-folder dialog. It checks the typed name, creates that
 * folder inside the browser's current directory and reloads the listing. A rejected name is
 * reported by toast and ends the click with no folder created and no reload.
 */
final class CreateFolderListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final EditText nameEditText;

    CreateFolderListener(FileBrowser fileBrowser, EditText editText) {
        browser = fileBrowser;
        nameEditText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CommonUtils.hideSoftInput(nameEditText);
        String input = nameEditText.getText().toString();
        // A name of only spaces counts as empty. Later checks and the path use the untrimmed text,
        // so trailing spaces are kept.
        if (input.trim().equals("")) {
            ToastUtil.show(browser.getString(R.string.Filenameempty));
            return;
        }
        // Double quotes, asterisks and a leading space are rejected, so "a*b" or " notes" brings
        // up the special-character toast.
        if (input.contains("\"") || input.contains("*") || input.startsWith(" ")) {
            ToastUtil.show(browser.getString(R.string.filename_contain_special_word));
            return;
        }
        if (input.length() > 50) {
            ToastUtil.show(browser.getString(R.string.filename_over_length));
        }
        // The new folder sits directly under currentDir, so "/sdcard/books" and "Novels" give
        // "/sdcard/books/Novels".
        String path = browser.currentDir + "/" + input;
        File file = new File(path);
        try {
            // An existing entry with that name ends the click before the reload, with a toast that
            // tells a folder from a file.
            if (file.exists()) {
                ToastUtil.show(file.isDirectory() ? browser.getString(R.string.hint_folder_exists) : browser.getString(R.string.hite_file_exists));
                return;
            }
            file.mkdir();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        // The reload runs whenever no existing entry was found, even if mkdir failed or threw,
        // because the catch only logs.
        FileBrowser.navigate(browser, browser.currentDir);
    }
}
