/*
 * Click handler for the shelf list that looks up the tapped position's adapter item and passes it
 * to ShelfBookActions.openBook when it is a BookListItem wrapping a BookItem.
 */
package com.fenlatra.lite.ui.follow;

import android.view.View;
import android.widget.AdapterView;

import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.BookListItem;

/**
 * A tap on a shelf row opens the book.
 */
final class BookItemClickListener implements AdapterView.OnItemClickListener {
    final FollowFragment fragment;

    BookItemClickListener(FollowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A missing adapter gives null, which fails the instanceof test below, so the tap is
        // ignored.
        Object item = parent.getAdapter() != null ? parent.getAdapter().getItem(position) : null;
        if (item instanceof BookListItem && ((BookListItem) item).getItem() instanceof BookItem) {
            ShelfBookActions.openBook(fragment, (BookItem) ((BookListItem) item).getItem());
        }
    }
}
