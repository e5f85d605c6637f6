/*
 * Clears the activity's page navigator when the reader view reports a reset, skipping the clear
 * when the navigator is null or already empty.
 */
package com.baidu.shucheng91.bookread.pdf.view;

final class HistoryResetListener implements ReaderView.ReaderViewListener {
    final PdfViewActivity activity;

    HistoryResetListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReset() {
        if (activity.pageNavigator != null && !activity.pageNavigator.isEmpty()) {
            activity.pageNavigator.clear();
        }
    }
}
