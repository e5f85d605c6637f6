/*
 * Loads cover images for history rows: for a BookCover item action it tags the view with the book
 * URI and asks the fragment's cover loader to load it, with a callback bound to that cover.
 */
package com.fenlatra.lite.ui.history;

import android.view.View;

import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

final class HistoryCoverListener implements ItemActionListener {
	final HistoryFragment fragment;

	HistoryCoverListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemAction(View view, String data) {
		if (view != null && view instanceof BookCover) {
			BookCover cover = (BookCover) view;
			// The URI is set before loading so the callback can check that a recycled view still
			// shows this book.
			cover.setBookUri(data);
			// The loader is null after onDestroyView, so late actions are ignored.
			if (fragment.coverLoader != null) {
				fragment.coverLoader.load(data, fragment.new CoverImageCallback(cover));
			}
		}
	}
}
