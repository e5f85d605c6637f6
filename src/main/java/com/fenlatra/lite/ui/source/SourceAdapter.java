/*
 * Adapts SourceRow lists to a multi-type list. View types come from ItemType, title rows are
 * disabled and pinned, and createFactory picks the binder for each type.
 */
package com.fenlatra.lite.ui.source;

import android.content.Context;

import com.fenlatra.lite.ui.source.item.ChapterNameItemBinder;
import com.fenlatra.lite.ui.source.item.CurrentItemBinder;
import com.fenlatra.lite.ui.source.item.DefaultItemBinder;
import com.fenlatra.lite.ui.source.item.TitleItemBinder;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.MultiTypeAdapter;

public final class SourceAdapter extends
		MultiTypeAdapter<SourceItem, SourceRow> {

	public SourceAdapter(Context context) {
		super(context);
	}

	@Override
	public final int getViewTypeCount() {
		// Five view types, one for each ItemType constant including NONE.
		return SourceRow.getTypeCount();
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return SourceRow.areAllItemsEnabled();
	}

	@Override
	public final boolean isEnabled(int position) {
		// Title rows report as disabled, which is why areAllItemsEnabled returns false.
		return getItemAt(position).isNotTitle();
	}

	@Override
	public final boolean isItemViewTypePinned(int viewType) {
		return SourceRow.isTitleType(viewType);
	}

	@Override
	protected final ItemViewBinder<SourceItem> createFactory(int viewType) {
		ItemViewBinder<SourceItem> result = null;
		// An index outside the five ItemType values throws in fromIndex. NONE gets no binder, so
		// this returns null.
		ItemType type = ItemType.fromIndex(viewType);
		switch (type) {
		case CHAPTER_NAME:
			result = new ChapterNameItemBinder();
			break;
		case DEFAULT:
			result = new DefaultItemBinder();
			break;
		case CURRENT:
			result = new CurrentItemBinder();
			break;
		case TITLE:
			result = new TitleItemBinder();
			break;
		case NONE:
		default:
			break;

		}
		return result;
	}
}
