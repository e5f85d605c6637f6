/*
 * A folder row model that adds nothing to BaseFileItem except reporting ItemType.FOLDER.
 */
package com.fenlatra.lite.ui.local.items;

import com.fenlatra.lite.ui.local.ItemType;

/**
 * A folder row; a tap opens the folder.
 */
public final class NavigableFileItem extends BaseFileItem {
    @Override
    public final ItemType getItemType() {
        return ItemType.FOLDER;
    }
}
