/*
 * Cancels the jump dialog from its cancel button; cancelling rather than dismissing also fires the
 * dialog's cancel listener as well as its dismiss listener.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.DialogInterface;

/**
 * Cancel of the jump dialog.
 */
final class JumpCancelClickListener implements DialogInterface.OnClickListener {
    final PdfViewActivity activity;

    JumpCancelClickListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
