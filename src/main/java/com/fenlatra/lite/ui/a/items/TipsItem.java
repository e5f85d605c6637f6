/*
 * Marks a tips row by its TIPS item type and carries no data of its own.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ItemType;
import com.fenlatra.lite.ui.list.BaseListItem;

public final class TipsItem extends BaseListItem {
    @Override
    public final ItemType getItemType() {
        return ItemType.TIPS;
    }
}
