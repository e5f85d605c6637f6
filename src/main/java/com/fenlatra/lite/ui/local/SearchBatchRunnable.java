/*
 * Imports the files checked in search results as books, then posts SearchReloadRunnable through
 * the search fragment with no delay to refresh after the import.
 */
package com.fenlatra.lite.ui.local;

import com.fenlatra.lite.c.helper.BookImporter;

import java.util.ArrayList;

final class SearchBatchRunnable implements Runnable {
	final SearchSelectionCallback owner;
	private final ArrayList list;

	SearchBatchRunnable(SearchSelectionCallback owner, ArrayList list) {
		this.owner = owner;
		this.list = list;
	}

	@Override
	public final void run() {
		BookImporter.importBooks(list);
		Runnable runnable = new SearchReloadRunnable(this);
		owner.fragment.runDelayed(runnable, 0L);
	}
}
