package com.baidu.shucheng91.browser.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;

import com.baidu.shucheng91.util.CommonUtils;

/**
 * Dialog button handler that hides the soft keyboard shown for the given text field; it neither
 * reads the typed text nor dismisses or cancels the dialog itself.
 */
final class ClearInputListener implements DialogInterface.OnClickListener {
    final FileBrowser browser;
    private final EditText nameEditText;

    ClearInputListener(FileBrowser fileBrowser, EditText editText) {
        browser = fileBrowser;
        nameEditText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CommonUtils.hideSoftInput(nameEditText);
    }
}
