/*
 * A section title row model with no fields of its own; its binder shows the inherited name.
 */
package com.fenlatra.lite.ui.local.items;

import com.fenlatra.lite.ui.local.ItemType;

/**
 * Section title of a list of found books (the folder they are in).
 */
public final class TitleItem extends BaseFileItem {
    @Override
    public final ItemType getItemType() {
        return ItemType.TITLE;
    }
}
