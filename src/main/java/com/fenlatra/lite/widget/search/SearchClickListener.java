/*
 * Hides the SearchBox keyboard and posts ShowHistoryRunnable, which calls onInputDismissed 150 ms
 * later. It serves both the back view and the action button in its cancel state.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

import com.fenlatra.lite.widget.ViewUtilsKt;

final class SearchClickListener implements OnClickListener {
    final SearchBox owner;

    SearchClickListener(SearchBox owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        ViewUtilsKt.hideKeyboard(this.owner.input.getContext(), this.owner.input);
        this.owner.handler.postDelayed(new ShowHistoryRunnable(this, view), 150);
    }
}
