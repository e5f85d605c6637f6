/*
 * Handles keyboard editor actions for SearchPanel. The search action runs the same handler as the
 * submit button, with emit true. Action codes 0 and 2 and IME_ACTION_NEXT are consumed with no
 * effect. Any other action returns false, which leaves it to the default handling.
 */
package com.fenlatra.lite.widget.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class PanelEditorActionListener implements OnEditorActionListener {
    final SearchPanel owner;

    PanelEditorActionListener(SearchPanel owner) {
        this.owner = owner;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case 0:
            case 2:
            case EditorInfo.IME_ACTION_NEXT /*5*/:
                return true;
            case EditorInfo.IME_ACTION_SEARCH /*3*/:
                this.owner.submitClickListener.onClick(this.owner.searchButton);
                return true;
            default:
                return false;
        }
    }
}
