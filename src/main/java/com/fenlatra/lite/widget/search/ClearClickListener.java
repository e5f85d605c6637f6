/*
 * Empties the SearchBox input when the clear icon is tapped. SearchTextWatcher then reacts to the
 * now empty text.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

final class ClearClickListener implements OnClickListener {
    final SearchBox owner;

    ClearClickListener(SearchBox owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.input.setText("");
    }
}
