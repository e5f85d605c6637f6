/*
 * Reuses DefaultItemBinder's layout and binding and only tints the row background when the view is
 * created.
 */
package com.fenlatra.lite.ui.source.item;

import android.content.Context;
import android.view.View;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.ui.source.SourceItem;
import com.fenlatra.lite.widget.multitype.AdapterCallbacks;

/**
 * Binds the CurrentChapterItem: the same row as the other sources, marked as the current one.
 */
public final class CurrentItemBinder extends DefaultItemBinder {

	@Override
	public final View createView(Context context) {
		View view = super.createView(context);
		// Set once at creation, because bindView never touches the background; views made here
		// keep the tint through every rebind.
		view.setBackgroundResource(R.color.lite_source_current_background);
		return view;
	}

	@Override
	public final boolean bindView(View view, SourceItem item, AdapterCallbacks<SourceItem> callbacks) {
		return super.bindView(view, item, callbacks);
	}
}
