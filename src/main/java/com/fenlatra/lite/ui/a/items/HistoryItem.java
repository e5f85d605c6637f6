/*
 * Holds the list of search history strings for the history row, reported as type HISTORY.
 */
package com.fenlatra.lite.ui.a.items;

import java.util.ArrayList;

import com.fenlatra.lite.ui.list.BaseListItem;
import com.fenlatra.lite.ui.list.ItemType;

public final class HistoryItem extends BaseListItem {
	private ArrayList<String> history;
	
	@Override
	public final ItemType getItemType() {
		return ItemType.HISTORY;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show in this item.
	 */
	public final ArrayList<String> getHistory() {
		return history;
	}

	public final void setHistory(ArrayList<String> history) {
		this.history = history;
	}
}
