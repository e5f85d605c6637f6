package com.fenlatra.lite.widget.tabbar.impl;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Runs after each layout until the thumb container has a positive size, then removes itself.
 */
final class ThumbLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final TabBarThumbStrip strip;
	
	ThumbLayoutListener(final TabBarThumbStrip strip) {
		this.strip = strip;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		FrameLayout.LayoutParams slideParams;
		FrameLayout.LayoutParams thumbContainerParams;
		thumbContainerParams = (FrameLayout.LayoutParams) strip.thumbContainer.getLayoutParams();
		// A size of zero or less covers MATCH_PARENT, and also WRAP_CONTENT from getTabWidth with
		// no tabs, so sizing repeats on later layouts.
		// Without tabs there is no width yet; setting the sizes now would only request another
		// layout, and so on without end.
		if (strip.getTabWidth() <= 0) {
			return;
		}
		if (thumbContainerParams.width <= 0 || thumbContainerParams.height <= 0) {
			thumbContainerParams.width = strip.getTabWidth();
			thumbContainerParams.height = strip.getMeasuredHeight();
			strip.thumbContainer.setLayoutParams(thumbContainerParams);
			
			slideParams = (FrameLayout.LayoutParams) strip.slideContainer.getLayoutParams();
			slideParams.width = strip.getMeasuredWidth();
			slideParams.height = strip.getMeasuredHeight();
			strip.slideContainer.setLayoutParams(slideParams);
			
			// Replays the move to the selected tab now that the tab width is known.
			strip.animateToTab(strip.selectedIndex);
		} else {
			strip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
	}
}
