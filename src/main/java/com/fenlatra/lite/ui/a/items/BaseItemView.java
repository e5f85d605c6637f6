/*
 * Base for the list's row binders, giving them one helper that hands a cover view and its URL to
 * the adapter's action listener for loading.
 */
package com.fenlatra.lite.ui.a.items;

import android.text.TextUtils;

import com.fenlatra.lite.ui.list.ListItem;
import com.fenlatra.lite.widget.BookCover;
import com.fenlatra.lite.widget.multitype.ItemActionListener;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.MaskMode;

@SuppressWarnings("rawtypes")
public abstract class BaseItemView implements ItemViewBinder {
	protected static void loadCover(BookCover coverView, String coverUrl, ItemActionListener actionListener) {
		// Nothing is requested without a listener or with an empty URL, so the default cover
		// stays.
		if (actionListener != null && !TextUtils.isEmpty(coverUrl)) {
			MaskMode.SRC.getCode();
    		actionListener.onItemAction(coverView, coverUrl);
    	}
	}
}
