/*
 * Holds a notice row's message text and a checked flag; onMessage sets the text, onRetry reads the
 * flag, and restorePreferences writes it.
 */
package com.fenlatra.lite.ui.a.items;

import com.fenlatra.lite.ui.list.ItemType;
import com.fenlatra.lite.ui.list.BaseListItem;

public final class NoticeItem extends BaseListItem {

    private String text;

    /**
     * False until restorePreferences sets it; NoticeDelegate flips it on each click of the switch.
     */
    private boolean checked;

    @Override
    public final ItemType getItemType() {
        return ItemType.NOTICE;
    }

    public final String getText() {
        return text;
    }

    public final void onMessage(String text) {
        this.text = text;
    }

    public final boolean onRetry() {
        return checked;
    }

    /**
     * 设置选中状态。
     */
    public final void restorePreferences(boolean checked) {
        this.checked = checked;
    }
}
