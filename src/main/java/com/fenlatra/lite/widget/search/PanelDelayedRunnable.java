/*
 * Runs 150 ms after PanelSearchClickListener's tap and calls onSearchCleared on SearchPanel's
 * callback. The listener is read when the task runs, so a callback removed during the delay gets
 * no call.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;

final class PanelDelayedRunnable implements Runnable {
    final PanelSearchClickListener owner;
    private final View anchorView;

    PanelDelayedRunnable(PanelSearchClickListener owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    public void run() {
        if (this.owner.owner.listener != null) {
            SearchPanel.SearchCallback searchListener = this.owner.owner.listener;
            View view = this.anchorView;
            searchListener.onSearchCleared();
        }
    }
}
