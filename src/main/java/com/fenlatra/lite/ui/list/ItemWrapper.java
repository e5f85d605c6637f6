/*
 * Wraps a ListItem for the adapter, deciding clickability by type and giving fixed answers for
 * enabled-state and pinning questions.
 */
package com.fenlatra.lite.ui.list;

import com.fenlatra.lite.widget.multitype.ItemModel;

public final class ItemWrapper extends ItemModel<ListItem> {
	public ItemWrapper(ListItem item) {
		super(item);
	}
	
	public final boolean isClickable() {
		ItemType type = getItem().getItemType();
		// Title, history, notice and tips rows are not clickable; every other type is.
		return type != ItemType.TITLE
				&& type != ItemType.HISTORY
				&& type != ItemType.NOTICE
				&& type != ItemType.TIPS;
	}

	public final static int getTypeCount() {
		return ItemType.getTypeCount();
	}

	public final static boolean allItemsEnabled() {
		return false;
	}

	public final static boolean isPositionFixed() {
		return false;
	}
}
