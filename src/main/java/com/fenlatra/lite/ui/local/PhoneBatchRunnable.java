/*
 * Imports the chosen files as books, then posts PhoneReloadRunnable through the phone fragment
 * with no delay so the library and the list are refreshed after the import.
 */
package com.fenlatra.lite.ui.local;

import com.fenlatra.lite.c.helper.BookImporter;

import java.util.ArrayList;

final class PhoneBatchRunnable implements Runnable {
	final PhoneSelectionCallback owner;
	private final ArrayList list;

	PhoneBatchRunnable(PhoneSelectionCallback owner, ArrayList list) {
		this.owner = owner;
		this.list = list;
	}

	@Override
	public final void run() {
		BookImporter.importBooks(this.list);
		Runnable runnable = new PhoneReloadRunnable(this);
		owner.fragment.runDelayed(runnable, 0L);
	}
}
