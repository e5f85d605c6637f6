/*
 * Posted by TabBarThumbStrip.TabWrapper to select the inner tab after the thumb slide; the stored
 * flag is the animated value, passed on unchanged.
 */
package com.fenlatra.lite.widget.tabbar.impl;

final class TabSelectRunnable implements Runnable {

	final TabBarThumbStrip.TabWrapper wrapper;
	final private boolean selected;
	
	TabSelectRunnable(final TabBarThumbStrip.TabWrapper wrapper, final boolean selected) {
		this.wrapper = wrapper;
		this.selected = selected;
	}

	@Override
	public final void run() {
		wrapper.wrappedTab.select(selected);
	}

}
