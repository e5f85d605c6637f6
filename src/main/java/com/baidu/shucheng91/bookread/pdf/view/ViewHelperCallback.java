/*
 * On any orientation change, rebuilds every page of the activity's reader view through resetViews,
 * and does nothing while there is no reader view.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import com.baidu.shucheng91.common.ViewHelper;

/**
 * Told by the ViewHelper when the screen orientation changes: the pages are laid out anew for
 * the new screen size.
 */
final class ViewHelperCallback implements ViewHelper.Callback {
    final PdfViewActivity activity;

    ViewHelperCallback(PdfViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (activity.readerView != null) {
            activity.readerView.resetViews();
        }
    }
}
