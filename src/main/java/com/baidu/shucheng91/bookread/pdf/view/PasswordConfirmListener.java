/*
 * Tries the typed password on the activity's PdfParser. A wrong password shows a toast and a new
 * dialog with the same saved state. A right one reads the page count, builds the reader views and
 * hands the bookmark view to viewHelper. A negative page count finishes the activity.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.baidu.shucheng91.common.ToastUtil;
import com.melmemex.zhuishu.R;

/**
 * OK of the password dialog: opens the protected file with the password typed in and builds the
 * reader, or asks again when the password is wrong.
 */
final class PasswordConfirmListener implements DialogInterface.OnClickListener {
    final PdfViewActivity activity;
    private final Bundle savedState;

    PasswordConfirmListener(PdfViewActivity activity, Bundle savedState) {
        this.activity = activity;
        this.savedState = savedState;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Without a parser there is nothing to unlock.
        if (activity.pdfParser == null) {
            activity.finish();
            return;
        }
        // A missing input field counts as the empty password.
        String password = activity.passwordInput == null ? "" : activity.passwordInput.getText().toString();
        if (!activity.pdfParser.authenticatePassword(password)) {
            ToastUtil.show(R.string.pdf_wrong_password);
            activity.showPasswordDialog(savedState);
            return;
        }
        activity.pageCount = activity.pdfParser.countPages();
        // countPages gives -1 when the document cannot be read.
        if (activity.pageCount < 0) {
            ToastUtil.show(R.string.parse_error);
            activity.finish();
            return;
        }
        // Views are only built once the document is open, since they need the page count.
        activity.setupViews();
        if (activity.viewHelper != null) {
            activity.viewHelper.setViews(new View[] {activity.bookmarkView});
        }
    }
}
