/*
 * Handles keyboard editor actions for SearchBox. The search action runs searchClickListener with
 * searchButton as the view. Action codes 0 and 2 and IME_ACTION_NEXT are consumed with no effect,
 * and any other action returns false so the default handling applies.
 */
package com.fenlatra.lite.widget.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

final class SearchEditorActionListener implements OnEditorActionListener {
    final SearchBox owner;

    SearchEditorActionListener(SearchBox owner) {
        this.owner = owner;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case 0:
            case 2:
            case EditorInfo.IME_ACTION_NEXT /*5*/:
                return true;
            case EditorInfo.IME_ACTION_SEARCH /*3*/:
                this.owner.searchClickListener.onClick(this.owner.searchButton);
                return true;
            default:
                return false;
        }
    }
}
