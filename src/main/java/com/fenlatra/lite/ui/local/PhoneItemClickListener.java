/*
 * Handles taps in the phone file list: a navigable item opens its folder path, a selectable item
 * toggles its check mark, and after a toggle the PageBar gets a fresh selection state.
 */
package com.fenlatra.lite.ui.local;

import android.view.View;
import android.widget.AdapterView;

import com.fenlatra.lite.ui.local.items.NavigableFileItem;
import com.fenlatra.lite.ui.local.items.SelectableFileItem;

import java.io.File;

final class PhoneItemClickListener implements
		AdapterView.OnItemClickListener {
	final PhoneFragment fragment;

	PhoneItemClickListener(PhoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean bycheckbox = false;
		if (fragment.adapter != null) {
			ListItemWrapper iw = fragment.adapter.getItemAt(position);
			LocalItem item = iw.getItem();
			if (item instanceof NavigableFileItem) {
				// Navigation needs the row content to be a File; anything else is ignored.
				Object obj = item.getContent();
				if (obj != null && obj instanceof File) {
					File f = (File) obj;
					String path = f.getAbsolutePath();
					PhoneFragment.navigateTo(fragment, path);
				}
			} else if (item instanceof SelectableFileItem) {
				SelectableFileItem fi = (SelectableFileItem) item;
				if (fi.isSelectable()) {
					fi.setChecked(!fi.isChecked());
					bycheckbox = true;
					fragment.adapter.notifyDataSetChanged();
				}
			}
		}
		// Only a toggle triggers the recount, which rescans every row rather than tracking
		// changes.
		if (bycheckbox && fragment.adapter != null
				&& fragment.pageBar != null) {
			boolean allselected = true;
			int selected = 0;
			// Only selectable rows count: with three such rows and two checked, update receives
			// false and 2; with none at all it receives true and 0.
			for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
				ListItemWrapper iw = fragment.adapter.getItemAt(pos);
				LocalItem item = iw.getItem();
				if (item instanceof SelectableFileItem) {
					SelectableFileItem fi = (SelectableFileItem) item;
					if (fi.isSelectable()) {
						if (!fi.isChecked()) {
							allselected = false;
						} else {
							++selected;
						}
					}
				}
			}
			fragment.pageBar.update(allselected, selected);
		}
	}
}
