/*
 * Reacts to each edit of the SearchBox input. It shows or hides the clear icon and sets the action
 * button's state by whether text is present, then replaces any pending search. Non-empty text
 * queues PendingSearchRunnable for 300 ms, and empty text calls onSearchCleared at once.
 */
package com.fenlatra.lite.widget.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final SearchBox owner;

    SearchTextWatcher(SearchBox owner) {
        this.owner = owner;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        String query = s != null ? s.toString() : "";
        boolean hasText = !TextUtils.isEmpty(query);
        this.owner.setClearVisible(hasText);
        this.owner.updateSearchButton(hasText);
        if (this.owner.handler != null) {
            // Removing the old task first means a burst of typing produces a single search, for
            // the last text only.
            if (this.owner.pendingSearch != null) {
                this.owner.handler.removeCallbacks(this.owner.pendingSearch);
                this.owner.pendingSearch = null;
            }
            // Search runs 300 ms after the last edit.
            if (hasText) {
                this.owner.pendingSearch = this.owner.new PendingSearchRunnable(query);
                this.owner.handler.postDelayed(this.owner.pendingSearch, 300);
            } else if (this.owner.listener != null) {
                this.owner.listener.onSearchCleared();
            }
        }
    }
}
