/*
 * Adapter-side wrapper around a LocalItem that answers the list adapter's questions from the
 * item's ItemType.
 */
package com.fenlatra.lite.ui.local;

import com.fenlatra.lite.widget.multitype.ItemModel;

public final class ListItemWrapper extends ItemModel<LocalItem> {

	public ListItemWrapper(LocalItem item) {
		super(item);
	}

	public final boolean isSelectable() {
		ItemType type = getItem().getItemType();
		// Title and tips rows are not selectable; every other type, NONE included, is.
		return type != ItemType.TITLE && type != ItemType.TIPS;
	}

	public final static int getViewTypeCount() {
		return ItemType.getTypeCount();
	}

	public final static boolean isAllEnabled() {
		return false;
	}

	public final static boolean isTitleType(int type) {
		return ItemType.fromCode(type) == ItemType.TITLE;
	}
}
