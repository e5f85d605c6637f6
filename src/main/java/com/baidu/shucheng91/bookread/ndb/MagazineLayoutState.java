/*
 * The fields are plain statics with no locking that any reader or view may write. The sizes stay 0
 * and the rects null until something sets them.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.graphics.Rect;

/**
 * Screen and view sizes shared by the magazine reader and its layer views: the screen, the page
 * view (measured once it is laid out) and the content area inside its margin.
 */
public final class MagazineLayoutState {

	public static int screenWidth;
	public static int screenHeight;
	/** The size the ad pictures are asked for in (the screen size, set by the readers). */
	public static int width;
	public static int height;
	public static int viewWidth;
	public static int viewHeight;
	public static Rect viewBounds;
	public static Rect contentBounds;

	private MagazineLayoutState() {
	}

	/** Forgets every size, when a reader closes. */
	public static void reset() {
		// reset leaves width and height as they are. MagazineViewActivity.onCreate sets them again
		// for each reader.
		screenWidth = 0;
		screenHeight = 0;
		viewWidth = 0;
		viewHeight = 0;
		viewBounds = null;
		contentBounds = null;
	}
}
