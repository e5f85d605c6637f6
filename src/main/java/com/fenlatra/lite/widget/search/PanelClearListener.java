/*
 * Hides the keyboard, then empties SearchPanel's input. InputWatcher sees the empty text and calls
 * onInputDismissed when it is enabled.
 */
package com.fenlatra.lite.widget.search;

import android.view.View;
import android.view.View.OnClickListener;

final class PanelClearListener implements OnClickListener {
    final SearchPanel owner;

    PanelClearListener(SearchPanel owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        this.owner.hideKeyboard();
        this.owner.input.setText("");
    }
}
