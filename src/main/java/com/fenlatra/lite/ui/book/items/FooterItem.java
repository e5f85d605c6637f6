/*
 * A list entry with no book data: it carries no tag and reports the FOOTER item type, using that
 * type's value as its view type.
 */
package com.fenlatra.lite.ui.book.items;

import com.fenlatra.lite.ui.book.BookEntry;
import com.fenlatra.lite.ui.book.ItemType;

public final class FooterItem implements BookEntry {

    @Override
    public final Object getTag() {
        return null;
    }

    @Override
    public final int getViewType() {
        return ItemType.FOOTER.getValue();
    }

    @Override
    public final ItemType getItemType() {
        return ItemType.FOOTER;
    }
}
