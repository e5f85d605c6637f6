/*
 * On cancel of the jump dialog only hides the soft keyboard through
 * JumpDismissListener.hideKeyboard; the shown page and the page history are left untouched.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.DialogInterface;

/**
 * Back key on the jump dialog: the page stays as it is.
 */
final class JumpCancelListener implements DialogInterface.OnCancelListener {
    final PdfViewActivity activity;

    JumpCancelListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        JumpDismissListener.hideKeyboard(activity);
    }
}
