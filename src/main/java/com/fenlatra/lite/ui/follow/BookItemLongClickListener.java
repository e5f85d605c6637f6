/*
 * Long-press handler for the shelf list that sends a BookListItem wrapping a BookItem to
 * FollowFragment.showBookMenu.
 */
package com.fenlatra.lite.ui.follow;

import android.view.View;
import android.widget.AdapterView;

import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.BookListItem;

/**
 * A long press on a shelf row opens the book menu.
 */
final class BookItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FollowFragment fragment;

    BookItemLongClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter() != null ? parent.getAdapter().getItem(position) : null;
        if (item instanceof BookListItem && ((BookListItem) item).getItem() instanceof BookItem) {
            fragment.showBookMenu((BookItem) ((BookListItem) item).getItem());
            // Returning true consumes the long press, so the list does not also perform a normal
            // click; for headers or other entries, false lets the press pass on.
            return true;
        }
        return false;
    }
}
