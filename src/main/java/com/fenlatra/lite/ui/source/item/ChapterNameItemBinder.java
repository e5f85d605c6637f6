/*
 * Inflates the heading layout and writes the BookTitleItem's name into it. The binder keeps no
 * state and looks the TextView up on every bind, so one instance can serve every heading row.
 */
package com.fenlatra.lite.ui.source.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.source.SourceItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;

/**
 * Binds a BookTitleItem: the chapter name at the head of the list.
 */
public final class ChapterNameItemBinder implements ItemViewBinder<SourceItem> {

	@Override
	public final View createView(Context context) {
		return View.inflate(context, R.layout.lite_layout_source_item_chapter_name, null);
	}

	@Override
	public final boolean bindView(View view, SourceItem item, AdapterCallbacks<SourceItem> callbacks) {
		TextView text = (TextView) view.findViewById(R.id.source_chapter_name);
		// Any other item type sets null, which clears the text instead of leaving a value from a
		// recycled view.
		text.setText(item instanceof BookTitleItem ? ((BookTitleItem) item).getBookName() : null);
		return false;
	}
}
