/*
 * Holds a quick-search entry: onMessage stores the keyword that getKeyword reads back, and
 * setIndex records an index.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ItemType;
import com.fenlatra.lite.ui.list.BaseListItem;

public final class QuickSearchItem extends BaseListItem {

    @SuppressWarnings("unused")
    private int index;

    private String keyword;

    @Override
    public final ItemType getItemType() {
        return ItemType.SEARCH_QUICK;
    }

    public final String getKeyword() {
        return keyword;
    }

    public final void onMessage(String content) {
        keyword = content;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
