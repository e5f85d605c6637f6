/*
 * Row wrapper for a MarkItem, plus the static type rules the adapter asks for: four view types,
 * not all rows enabled, and titles as the pinned type.
 */
package com.fenlatra.lite.ui.mark;

import com.fenlatra.lite.widget.multitype.ItemModel;

/**
 * 书签列表Item
 */
public final class MarkListItem extends ItemModel<MarkItem> {

    public MarkListItem(MarkItem item) {
        super(item);
    }

    public final boolean isNotTitle() {
        return getItem().getType() != MarkType.TITLE;
    }

    public static int getTypeCount() {
        return MarkType.getCount();
    }

    /**
     * Always false, so the list asks isEnabled for each row instead of treating every row as
     * enabled.
     */
    public static boolean isAllSelectable() {
        return false;
    }

    public static boolean isTitleType(int viewType) {
        return MarkType.fromValue(viewType) == MarkType.TITLE;
    }
}
