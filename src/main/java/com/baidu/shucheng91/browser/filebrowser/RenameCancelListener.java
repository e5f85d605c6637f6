package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.util.CommonUtils;

/**
 * Cancel handler for the rename dialog. It hides the name field's keyboard first, then cancels the
 * dialog, which also dismisses it.
 */
final class RenameCancelListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final EditText nameEditText;

    RenameCancelListener(FileBrowser fileBrowser, EditText editText) {
        browser = fileBrowser;
        nameEditText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CommonUtils.hideSoftInput(nameEditText);
        dialogInterface.cancel();
    }
}
