/*
 * Toggles the check mark of a tapped selectable row in the smart list, then recounts the selection
 * and updates the PageBar; there is no folder navigation here.
 */
package com.fenlatra.lite.ui.local;

import android.view.View;
import android.widget.AdapterView;

import com.fenlatra.lite.ui.local.items.SelectableFileItem;

final class SmartItemClickListener implements
		AdapterView.OnItemClickListener {
	final SmartFragment smartFragment;

	SmartItemClickListener(SmartFragment smartFragment) {
		this.smartFragment = smartFragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean bycheckbox = false;
		if (smartFragment.adapter != null) {
			ListItemWrapper iw = smartFragment.adapter.getItemAt(position);
			LocalItem item = iw.getItem();
			if (item instanceof SelectableFileItem) {
				SelectableFileItem fi = (SelectableFileItem) item;
				if (fi.isSelectable()) {
					fi.setChecked(!fi.isChecked());
					bycheckbox = true;
					smartFragment.adapter.notifyDataSetChanged();
				}
			}
		}
		// The recount runs only when a row actually toggled and both the adapter and the PageBar
		// exist.
		if (bycheckbox && smartFragment.adapter != null
				&& smartFragment.pageBar != null) {
			boolean allselected = true;
			int selected = 0;
			for (int pos = 0, n = smartFragment.adapter.getCount(); pos < n; ++pos) {
				ListItemWrapper iw = smartFragment.adapter.getItemAt(pos);
				LocalItem item = iw.getItem();
				if (item instanceof SelectableFileItem) {
					SelectableFileItem fi = (SelectableFileItem) item;
					if (fi.isSelectable()) {
						// A single unchecked selectable row clears the all-selected flag; four
						// rows, all checked, give true and 4.
						if (!fi.isChecked()) {
							allselected = false;
						} else {
							++selected;
						}
					}
				}
			}
			smartFragment.pageBar.update(allselected, selected);
		}
	}
}
