/*
 * Hides the text size bar, bottomBar2, by setting it to GONE so it takes no layout space;
 * ShowTextSizeRunnable makes it visible again.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.View;

final class HideTextSizeRunnable implements Runnable {
    final TextViewerActivity.PanelChangeListener owner;
    HideTextSizeRunnable(TextViewerActivity.PanelChangeListener listener) {
        owner = listener;
    }

    @Override
    public final void run() {
        owner.activity.bottomBar2.setVisibility(View.GONE);
    }
}
