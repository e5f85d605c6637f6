/*
 * Turns a pull-to-refresh on the list strip into a reload of loader 0, the one BookSourceActivity
 * starts, by marking its content as changed. Scroll callbacks are ignored.
 */
package com.fenlatra.lite.ui.source;

import android.support.v4.content.Loader;

import com.fenlatra.lite.widget.list.ListStrip;

final class SourceStripListener implements ListStrip.ListStripListener {
	final BookSourceActivity activity;

	SourceStripListener(BookSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh() {
		Loader<Object> l = activity.getSupportLoaderManager().getLoader(0);
		if (l != null && l instanceof BookSourceAsyncTaskLoader)
			((BookSourceAsyncTaskLoader) l).onContentChanged();
	}

	@Override
	public final void onScrolled(int firstVisibleItem, int visibleItemCount) {

	}

	@Override
	public final void onScrolledToBottom(int firstVisibleItem, int visibleItemCount) {

	}
}
