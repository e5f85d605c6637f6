/*
 * Holds a view for global layout callbacks but does nothing when a layout pass completes.
 */
package com.baidu.shucheng91.common.popup;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View view;

	LayoutListener(View view) {
		super();
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() {
	}
}
