/*
 * A book-file row model that adds a type, a size text, a badge text and two flags, selectable and
 * checked. The two flag setters keep checked false whenever the item is not selectable.
 */
package com.fenlatra.lite.ui.local.items;

import com.fenlatra.lite.ui.local.ItemType;

/**
 * A book file row that can be checked for import. A file that is already on the shelf is not
 * selectable and shows the badge text instead of a check box.
 */
public final class SelectableFileItem extends BaseFileItem {
    private String type;
    private String sizeText;
    private String badge;
    private boolean selectable;
    private boolean checked;

    @Override
    public final ItemType getItemType() {
        return ItemType.FILE;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getSizeText() {
        return sizeText;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final String getBadge() {
        return badge;
    }

    public final void setBadge(String badge) {
        this.badge = badge;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Turning selection off also clears the check, so an item that becomes unselectable never
        // stays checked.
        if (!selectable) {
            checked = false;
        }
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        // A check request is ignored while the item is unselectable: setChecked(true) with
        // selectable false leaves checked false. Call setSelectable(true) first.
        this.checked = selectable && checked;
    }
}
