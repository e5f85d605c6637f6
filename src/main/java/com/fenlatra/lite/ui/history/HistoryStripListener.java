/*
 * Forwards list scroll events to the fragment: reaching the bottom calls notifyItemInserted and
 * other scrolls call notifyItemChanged, both with the first visible position and the visible
 * count, while refresh does nothing.
 */
package com.fenlatra.lite.ui.history;

import com.fenlatra.lite.widget.list.ListStrip;

final class HistoryStripListener implements ListStrip.ListStripListener {
	final HistoryFragment fragment;

	HistoryStripListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onScrolledToBottom(int firstItem, int visibleItemCount) {
		fragment.notifyItemInserted(firstItem, visibleItemCount);
	}

	@Override
	public final void onScrolled(int firstItem, int visibleItemCount) {
		fragment.notifyItemChanged(firstItem, visibleItemCount);
	}
}
