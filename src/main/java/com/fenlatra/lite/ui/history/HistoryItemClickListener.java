/*
 * Opens a book when a history row is tapped: it unwraps the adapter item down to a BookEntry and
 * logs statistics events. It then opens the book by name and id through BookCacheHelper, or else
 * passes the stored BookDetail to the fragment's HistoryOpener. Rows whose item is not a
 * BookListItem wrapping a BookEntry are ignored.
 */
package com.fenlatra.lite.ui.history;

import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.baidu.shucheng91.favorite.model.BookDetail;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.fenlatra.lite.ui.book.BookEntry;
import com.fenlatra.lite.ui.book.BookListItem;
import com.fenlatra.lite.ui.book.ItemType;
import com.fenlatra.lite.widget.multitype.TypedItem;
import com.tracking.stats.StatsAgent;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	final HistoryFragment fragment;

	HistoryItemClickListener(HistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		if (adapter != null && adapter instanceof ListAdapter) {
			ListAdapter listAdapter = (ListAdapter) adapter;
			Object item = listAdapter.getItem(position);
			if (item != null && item instanceof BookListItem) {
				BookListItem listItem = (BookListItem) item;
				TypedItem typedItem = (TypedItem) listItem.getItem();
				if (typedItem != null && typedItem instanceof BookEntry) {
					// A LAST-type entry logs an extra event before the general event that every
					// opened entry logs.
					if (((BookEntry) typedItem).getItemType() == ItemType.LAST) {
						StatsAgent.onEvent(fragment.getActivity(), 20013, "");
					}
					StatsAgent.onEvent(fragment.getActivity(), 50011, "");
					BookEntry bookEntry = (BookEntry) typedItem;
					// Both id and name must be non-empty to open by id; an entry with an id but no
					// name falls through to the record opener.
					if (!TextUtils.isEmpty(bookEntry.getBookId())
							&& !TextUtils.isEmpty(bookEntry.getBookName())) {
						Object row = bookEntry.getTag();
						// The record's category is passed only when the tag is a BookDetail;
						// otherwise null is passed.
						BookCacheHelper.openBook(fragment.getActivity(), bookEntry.getBookName(), bookEntry.getBookId(),
								row instanceof BookDetail ? ((BookDetail) row).getCategory() : null);
					} else {
						Object tag = bookEntry.getTag();
						if (tag != null && tag instanceof BookDetail) {
							BookDetail record = (BookDetail) tag;
							// favoriteHelper is set in onActivityCreated, so opening by record
							// depends on that having run.
							fragment.favoriteHelper.open(record);
						}
					}
				}
			}
		}
	}

}
