/*
 * Adapter for the book list that picks a view binder per ItemType. DEFAULT, LAST, DOWNLOAD and
 * FOOTER entries each get their own binder. The enabled, clickable and view-type-count answers all
 * come from static flags on BookListItem.
 */
package com.fenlatra.lite.ui.book;

import android.content.Context;

import com.fenlatra.lite.ui.book.items.BaseBookBinder;
import com.fenlatra.lite.ui.book.items.BookItemBinder;
import com.fenlatra.lite.ui.book.items.LastBookBinder;
import com.fenlatra.lite.ui.book.items.LoadingItem;
import com.fenlatra.lite.ui.book.items.PlaceholderItem;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.MultiTypeAdapter;

public final class BookListAdapter extends MultiTypeAdapter<BookEntry, BookListItem> {
    public BookListAdapter(Context context) {
        super(context);
    }

    public final void setItemListener(com.fenlatra.lite.widget.multitype.ItemActionListener listener) {
        setItemActionListener(listener);
    }

    @Override
    public final int getViewTypeCount() {
        return BookListItem.getViewTypeCount();
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return BookListItem.areAllItemsEnabled();
    }

    @Override
    public final boolean isEnabled(int position) {
        getItemAt(position);
        return BookListItem.isEnabled();
    }

    @Override
    public final boolean isItemClickable(int position) {
        // Always false, so no row reports itself clickable through this check.
        return BookListItem.isClickable();
    }

    @Override
    protected final ItemViewBinder<BookEntry> createFactory(int viewType) {
        BaseBookBinder binder = null;
        // View types are ItemType values. NONE, RECOMMEND and any out-of-range type reach the
        // default branch and get a null binder.
        switch (ItemType.fromValue(viewType)) {
            case DEFAULT:
                binder = new BookItemBinder();
                break;
            case LAST:
                binder = new LastBookBinder();
                break;
            case DOWNLOAD:
                binder = new PlaceholderItem();
                break;
            case FOOTER:
                binder = new LoadingItem();
                break;
            default:
                break;
        }
        return binder;
    }
}
