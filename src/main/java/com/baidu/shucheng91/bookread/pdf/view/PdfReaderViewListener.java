/*
 * Receives reader view events and updates the activity's page state.
 */
package com.baidu.shucheng91.bookread.pdf.view;

/**
 * Clears the back/forward page history when the reader view resets, and keeps the open menu's
 * page number, seek bar and bookmark state in step with the page shown.
 */
final class PdfReaderViewListener implements ReaderView.ReaderViewListener {
    final PdfViewActivity activity;

    PdfReaderViewListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReset() {
        // Clearing only a non-empty history also covers a reset before the navigator exists.
        if (activity.pageNavigator != null && !activity.pageNavigator.isEmpty()) {
            activity.pageNavigator.clear();
        }
    }

    @Override
    public final void onPageChanged(int page) {
        // While the menu is hidden nothing is refreshed; the menu fills in its page info when
        // shown again.
        if (activity.menuShown) {
            activity.refreshPage(page);
            if (activity.pageSeekBar != null) {
                activity.pageSeekBar.setProgress(page);
            }
        }
    }
}
