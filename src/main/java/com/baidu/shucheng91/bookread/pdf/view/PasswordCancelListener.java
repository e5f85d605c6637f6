/*
 * Cancel of the password dialog closes the dialog and finishes the activity, so a protected file
 * is never shown without its password.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.DialogInterface;

/**
 * Cancel of the password dialog: the protected file stays closed.
 */
final class PasswordCancelListener implements DialogInterface.OnClickListener {
    final PdfViewActivity activity;

    PasswordCancelListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
