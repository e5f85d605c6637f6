/*
 * Wraps one BookEntry as a list model and supplies fixed list-wide flags: every row is enabled,
 * none is clickable, and there is one view type per ItemType constant.
 */
package com.fenlatra.lite.ui.book;

import com.fenlatra.lite.widget.multitype.ItemModel;

import java.io.Serializable;

public final class BookListItem extends ItemModel<BookEntry> implements Serializable {
    public BookListItem(BookEntry data) {
        super(data);
    }

    public static boolean isClickable() {
        return false;
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Equals 6 with the current ItemType constants.
     */
    public static int getViewTypeCount() {
        return ItemType.count();
    }

    public static boolean areAllItemsEnabled() {
        return true;
    }
}
