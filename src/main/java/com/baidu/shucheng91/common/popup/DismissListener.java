/*
 * Cleans up after a wizard popup closes. On the main thread it removes the popup's entry from
 * WizardManager.wizardWindows. When a complete holder was stored, it runs a switch over the wizard
 * type and asks for garbage collection. The switch looks up the type through a table that maps
 * each ordinal to a case number; the table is built lazily and cached in a static field.
 */
package com.baidu.shucheng91.common.popup;

import android.widget.PopupWindow;

import com.baidu.shucheng91.util.CommonUtils;

final class DismissListener implements PopupWindow.OnDismissListener {

	private final WizardManager.WizardType action;
	/**
	 * Built on first use by buildOrdinalMap and reused after that; null until then.
	 */
	private static int[] ordinalCache;

	DismissListener(WizardManager.WizardType action) {
		super();
		this.action = action;
	}

	@Override
	public final void onDismiss() {
		// Off the main thread or without a type nothing happens, and the entry stays in the map.
		if (this.action != null && CommonUtils.isMainThread()) {
			// The entry is removed before the holder is checked, so an incomplete holder is still
			// dropped from the map.
			WizardManager.WizardWindow holder = WizardManager.wizardWindows.remove(this.action);
			if (holder != null && !holder.isIncomplete()) {
				// Any exception thrown by the lookup is swallowed, so the gc call below still
				// runs.
				try {
					// No wizard type needs extra handling here
					switch (buildOrdinalMap()[this.action.ordinal()]) {
						default:
							break;
					}
				} catch (Exception e) {
				}
				System.gc();
			}
		}
	}

	/**
	 * The table is sized to the current number of wizard types, so each ordinal has a slot, and
	 * types not named below keep 0. Each assignment sits in its own try, so a constant missing at
	 * run time (NoSuchFieldError) skips only its own slot. Two threads may both build the table;
	 * the last write wins, and both tables hold the same values.
	 */
	private static int[] buildOrdinalMap() {
		int[] iArr = ordinalCache;
		if (iArr == null) {
			iArr = new int[WizardManager.WizardType.values().length];
			try {
				iArr[WizardManager.WizardType.add_to_shelf.ordinal()] = 23;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.back_right.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.book_shelf_file.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.book_shelf_foder.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.bookstore_reselect.ordinal()] = 22;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.chapter_download.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.chapter_update.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.import_books.ordinal()] = 16;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.last.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.long_press_edit.ordinal()] = 17;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.menu.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.my_comment.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.read_add_bookmark.ordinal()] = 18;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.read_seekbar.ordinal()] = 19;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.read_shortcut.ordinal()] = 20;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.reward_comment.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.search_filter_entrance.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.search_filter_result.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.shelf.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.sign_guide.ordinal()] = 15;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.swipe_delete.ordinal()] = 21;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.tallow_area.ordinal()] = 24;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.text_viewer.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				iArr[WizardManager.WizardType.viewpager_lr.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
			}
			// Stored only after all slots are filled.
			ordinalCache = iArr;
		}
		return iArr;
	}
}
