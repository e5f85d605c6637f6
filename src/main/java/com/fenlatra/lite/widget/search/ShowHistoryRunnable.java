/*
 * Posted by SearchClickListener 150 ms after a tap. It calls onInputDismissed on SearchBox's
 * listener if one is set when the task runs, not when it was posted.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;

final class ShowHistoryRunnable implements Runnable {
    final SearchClickListener owner;
    private final View anchorView;

    ShowHistoryRunnable(SearchClickListener owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    public void run() {
        if (this.owner.owner.listener != null) {
            SearchBox.SearchListener searchListener = this.owner.owner.listener;
            View view = this.anchorView;
            searchListener.onInputDismissed();
        }
    }
}
