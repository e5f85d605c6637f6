/*
 * List adapter that turns LocalItem rows into views by ItemType code, picking one view binder per
 * type and leaving enablement and header pinning to ListItemWrapper.
 */
package com.fenlatra.lite.ui.local;

import android.content.Context;

import com.fenlatra.lite.ui.local.item.FileItem;
import com.fenlatra.lite.ui.local.item.FolderItem;
import com.fenlatra.lite.ui.local.item.TipsItem;
import com.fenlatra.lite.ui.local.item.TitleItem;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.MultiTypeAdapter;

public final class LocalListAdapter extends
		MultiTypeAdapter<LocalItem, ListItemWrapper> {

	public LocalListAdapter(Context context) {
		super(context);
	}

	@Override
	public final int getViewTypeCount() {
		return ListItemWrapper.getViewTypeCount();
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return ListItemWrapper.isAllEnabled();
	}

	@Override
	public final boolean isEnabled(int position) {
		ListItemWrapper iw = getItemAt(position);
		// Title and tips rows report disabled, so the list does not treat them as clickable.
		return iw.isSelectable();
	}

	@Override
	public final boolean isItemViewTypePinned(int viewtype) {
		// Title rows are the only pinned view type.
		return ListItemWrapper.isTitleType(viewtype);
	}

	@Override
	protected final ItemViewBinder<LocalItem> createFactory(int itemType) {
		// The view type int is decoded through ItemType, so codes 2 to 5 each get their own binder
		// class.
		ItemType type = ItemType.fromCode(itemType);
		switch (type) {
		case FILE: {
			return new FileItem();
		}

		case FOLDER: {
			return new FolderItem();
		}

		case TITLE: {
			return new TitleItem();
		}

		case TIPS: {
			return new TipsItem();
		}
		}
		// NONE, DEFAULT and unknown codes get no binder.
		return null;
	}
}
