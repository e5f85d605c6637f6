/*
 * Links the menu's seek bar to the page: while dragging only the page text changes, and on release
 * jumpTo goes to the page, clamped and recorded in the history.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import android.widget.SeekBar;

/**
 * The page seek bar of the menu: shows the page while dragging and goes there on release.
 */
final class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PdfViewActivity activity;

    PageSeekBarListener(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, as by jumpTo, does not rewrite the page text here.
        if (fromUser) {
            activity.updatePageText(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        JumpConfirmListener.jumpTo(activity, seekBar.getProgress());
    }
}
