/*
 * Carries out PageBar actions on the phone list: onCancel imports the checked files, onNext
 * unchecks every row and onPrev checks every row. Each method walks all adapter rows, touches only
 * SelectableFileItems that report selectable, and keeps the PageBar's all-selected flag and count
 * in step.
 */
package com.fenlatra.lite.ui.local;

import android.support.v4.app.FragmentActivity;

import com.baidu.shucheng91.BaseActivity;
import com.fenlatra.lite.ui.local.items.SelectableFileItem;
import com.fenlatra.lite.widget.search.PageBar;

import java.io.File;
import java.util.ArrayList;

final class PhoneSelectionCallback implements
		PageBar.PageListener {
	final PhoneFragment fragment;

	PhoneSelectionCallback(PhoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCancel() {
		// onCancel needs only the adapter, while onNext and onPrev also need the PageBar.
		if (fragment.adapter != null) {
			ArrayList<File> files = new ArrayList<File>();
			for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
				ListItemWrapper iw = fragment.adapter.getItemAt(pos);
				LocalItem item = iw.getItem();
				if (item instanceof SelectableFileItem) {
					SelectableFileItem fi = (SelectableFileItem) item;
					if (fi.isSelectable() && fi.isChecked()) {
						File file = fi.getFile();
						files.add(file);
					}
				}
			}
			// Nothing is imported when no file is checked or the activity is not a BaseActivity;
			// otherwise runDeferred is handed a PhoneBatchRunnable that does the import and the
			// reload.
			if (!files.isEmpty()) {
				FragmentActivity activity = fragment.getActivity();
				if (activity != null && activity instanceof BaseActivity) {
					Runnable runnable = new PhoneBatchRunnable(this, files);
					BaseActivity ba = (BaseActivity) activity;
					ba.runDeferred(runnable);
				}
			}
		}
	}

	@Override
	public final void onNext() {
		if (fragment.adapter != null && fragment.pageBar != null) {
			for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
				ListItemWrapper iw = fragment.adapter.getItemAt(pos);
				LocalItem item = iw.getItem();
				if (item instanceof SelectableFileItem) {
					SelectableFileItem fi = (SelectableFileItem) item;
					if (fi.isSelectable()) {
						fi.setChecked(false);
					}
				}
			}
			fragment.adapter.notifyDataSetChanged();
			// After clearing, the bar is set to not all selected with a count of 0, without a
			// recount.
			fragment.pageBar.update(false, 0);
		}
	}

	@Override
	public final void onPrev() {
		if (fragment.adapter != null && fragment.pageBar != null) {
			int selected = 0;
			for (int pos = 0, n = fragment.adapter.getCount(); pos < n; ++pos) {
				ListItemWrapper iw = fragment.adapter.getItemAt(pos);
				LocalItem item = iw.getItem();
				if (item instanceof SelectableFileItem) {
					SelectableFileItem fi = (SelectableFileItem) item;
					if (fi.isSelectable()) {
						fi.setChecked(true);
						++selected;
					}
				}
			}
			fragment.adapter.notifyDataSetChanged();
			// selected counts every selectable row, for example 5 for five files; the all-selected
			// flag is true even when that count is 0.
			fragment.pageBar.update(true, selected);
		}
	}
}
