/*
 * Runnable that hides the activity's progress hint, which it reaches through the seek listener; it
 * does nothing if the hint is null.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

/**
 * 隐藏进度提示
 */
final class ProgressHideRunnable implements Runnable {

    final ProgressSeekListener listener;

    ProgressHideRunnable(ProgressSeekListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // GONE also frees the hint's layout space, unlike INVISIBLE.
        if (listener.activity.progressHint != null)
            listener.activity.progressHint.setVisibility(View.GONE);
    }

}
