/*
 * Hides the keyboard, then posts PanelDelayedRunnable, so onSearchCleared runs 150 ms after the
 * keyboard is told to close.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

final class PanelSearchClickListener implements OnClickListener {
    final SearchPanel owner;

    PanelSearchClickListener(SearchPanel owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.hideKeyboard();
        this.owner.handler.postDelayed(new PanelDelayedRunnable(this, view), 150);
    }
}
