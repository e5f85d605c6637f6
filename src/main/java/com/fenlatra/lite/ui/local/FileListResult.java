/*
 * Read-only holder for one list load: the wrapped rows plus the selection state to show with them,
 * that is, whether every row is selected and how many are.
 */
package com.fenlatra.lite.ui.local;

import java.util.List;

public final class FileListResult {
	private boolean allSelected;
	private int selectedCount;
	private List<ListItemWrapper> items;

	public FileListResult(boolean allSelected, int selectedCount,
			List<ListItemWrapper> items) {
		this.allSelected = allSelected;
		this.selectedCount = selectedCount;
		this.items = items;
	}

	public final boolean isAllSelected() {
		return allSelected;
	}

	public final int getSelectedCount() {
		return selectedCount;
	}

	public final List<ListItemWrapper> getItems() {
		return items;
	}
}
