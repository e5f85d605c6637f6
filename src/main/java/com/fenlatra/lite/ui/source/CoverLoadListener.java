/*
 * Loads a row's cover URL into its ImageView through the activity's image loader. It skips views
 * that are not ImageViews and does nothing once onDestroy has cleared the loader.
 */
package com.fenlatra.lite.ui.source;

import android.view.View;
import android.widget.ImageView;

import com.fenlatra.lite.ui.ImageViewListener;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

final class CoverLoadListener implements ItemActionListener {

	CoverLoadListener(BookSourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemAction(View view, String coverUrl) {
		// 封面图片
		if (view != null && view instanceof ImageView) {
			final ImageView imageView = (ImageView) view;
			if (activity.imageLoader != null)
				activity.imageLoader.load(coverUrl, new ImageViewListener(
						imageView));
		}
	}

	final BookSourceActivity activity;
}
