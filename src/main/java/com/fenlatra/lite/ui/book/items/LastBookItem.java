/*
 * Wraps another book and forwards its data, but reports the LAST item type; LastBookBinder
 * requires this class.
 */
package com.fenlatra.lite.ui.book.items;

import com.fenlatra.lite.ui.book.BookItem;
import com.fenlatra.lite.ui.book.ItemType;

public final class LastBookItem extends BookItemWrapper {

    public LastBookItem(BookItem delegate) {
        super(delegate);
    }

    @Override
    public final ItemType getItemType() {
        return ItemType.LAST;
    }

}
