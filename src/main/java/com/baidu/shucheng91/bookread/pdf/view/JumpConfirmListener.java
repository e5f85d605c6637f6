/*
 * Reads the page typed into the jump dialog and turns it into a zero-based page. The static
 * jumpTo, also used by the seek bar and by internal links, clamps the page, records the move in
 * pageNavigator and updates the view, the page text and the seek bar.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * OK of the jump dialog: goes to the one-based page typed in.
 */
final class JumpConfirmListener implements DialogInterface.OnClickListener {
    final PdfViewActivity activity;

    JumpConfirmListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (activity.jumpEdit != null) {
            String text = activity.jumpEdit.getText().toString().trim();
            // Empty or blank input just closes the dialog.
            if (!TextUtils.isEmpty(text)) {
                try {
                    // Typed pages are one-based, so "5" goes to index 4.
                    jumpTo(activity, Integer.parseInt(text) - 1);
                } catch (NumberFormatException e) {
                    // too long for a page number: nothing to do
                }
            }
        }
        dialog.dismiss();
    }

    /**
     * Shows zero-based page (clamped to the document) and records the move in the back/forward
     * history.
     */
    static void jumpTo(PdfViewActivity activity, int page) {
        // Does nothing before the reader is built or while the page count is unknown.
        if (activity.readerView == null || activity.pageCount <= 0) {
            return;
        }
        // Out-of-range pages are clamped, e.g. 250 in a 120-page file shows index 119 and -3 shows
        // index 0.
        page = Math.max(0, Math.min(page, activity.pageCount - 1));
        int current = activity.getCurrentPage();
        if (page == current) {
            return;
        }
        // On the first jump the page being left is put in the history before the target.
        if (activity.pageNavigator.isEmpty()) {
            activity.pageNavigator.push(current);
        }
        activity.pageNavigator.pushAfterCursor(page);
        activity.readerView.setDisplayedViewIndex(page);
        activity.refreshPage(page);
        if (activity.pageSeekBar != null) {
            activity.pageSeekBar.setProgress(page);
        }
    }
}
