/*
 * A tip row model that holds its own text field and reports ItemType.TIPS; its binder reads only
 * that text.
 */
package com.fenlatra.lite.ui.local.items;

import com.fenlatra.lite.ui.local.ItemType;

/**
 * A line of text in the list (e.g. "nothing found for ...").
 */
public final class TipsItem extends BaseFileItem {
    private String text;

    @Override
    public final ItemType getItemType() {
        return ItemType.TIPS;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
