/*
 * Hides the soft keyboard whenever the jump dialog is dismissed; the static hideKeyboard is shared
 * with JumpCancelListener, so both ways of closing do the same.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the keyboard of the jump dialog once it is gone.
 */
final class JumpDismissListener implements DialogInterface.OnDismissListener {
    final PdfViewActivity activity;

    JumpDismissListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        hideKeyboard(activity);
    }

    /**
     * Does nothing while the activity has no jumpEdit or the input method service is unavailable;
     * the keyboard is closed through the edit field's window token.
     */
    static void hideKeyboard(PdfViewActivity activity) {
        if (activity.jumpEdit != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.jumpEdit.getWindowToken(), 0);
            }
        }
    }
}
