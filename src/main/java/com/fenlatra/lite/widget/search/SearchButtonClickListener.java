/*
 * Hides the soft keyboard for SearchBox's input when the button in its submit state is tapped or
 * the keyboard's search action fires.
 */
package com.fenlatra.lite.widget.search;

import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenlatra.lite.widget.ViewUtilsKt;

final class SearchButtonClickListener implements OnClickListener {
    final SearchBox owner;

    SearchButtonClickListener(SearchBox owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        ViewUtilsKt.hideKeyboard(this.owner.input.getContext(), this.owner.input);
        Editable editable = this.owner.input.getText();
        if (editable != null) {
            editable.toString();
        }
        if (this.owner.listener != null) {
            SearchBox.SearchListener searchListener = this.owner.listener;
        }
    }
}
