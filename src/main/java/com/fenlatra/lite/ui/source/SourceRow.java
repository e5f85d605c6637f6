/*
 * Wraps one SourceItem for the adapter and answers its type questions: TITLE rows are disabled and
 * pinned, and the type count follows ItemType.
 */
package com.fenlatra.lite.ui.source;

import com.fenlatra.lite.widget.multitype.ItemModel;

public final class SourceRow extends ItemModel<SourceItem> {

	public SourceRow(SourceItem item) {
		super(item);
	}

	public final boolean isNotTitle() {
		SourceItem item = getItem();
		return item.getItemType() != ItemType.TITLE;
	}

	public static int getTypeCount() {
		return ItemType.count();
	}

	public static boolean areAllItemsEnabled() {
		return false;
	}

	public static boolean isTitleType(int type) {
		return ItemType.fromIndex(type) == ItemType.TITLE;
	}
}
