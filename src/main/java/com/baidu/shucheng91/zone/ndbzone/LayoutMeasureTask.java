/*
 * Measures the thumbnail container once it has been laid out and publishes its size into
 * MagazineLayoutState's static fields, which other code reads. A width of 0 means layout has not
 * happened yet, so control goes back to postInitialRender and nothing is written. Otherwise,
 * thumbLocation receives the container's screen position plus, in its third slot, the gap below
 * it. contentBounds is the view rectangle inset by 25 pixels on each side, e.g. 480x800 becomes
 * (25, 25, 455, 775).
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.graphics.Rect;

import com.baidu.shucheng91.bookread.ndb.MagazineLayoutState;

final class LayoutMeasureTask implements Runnable {
	final MagazineOnlineActivity activity;

	LayoutMeasureTask(MagazineOnlineActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		int w = activity.thumbContainer.getWidth();
		if (w == 0) {
			activity.postInitialRender();
			return;
		}
		// getLocationOnScreen fills only indices 0 and 1, so the array is sized 3 to keep the
		// bottom gap computed below.
		activity.thumbLocation = new int[3];
		activity.thumbContainer.getLocationOnScreen(activity.thumbLocation);
		MagazineLayoutState.viewWidth = w;
		MagazineLayoutState.viewHeight = activity.thumbContainer.getHeight();
		MagazineLayoutState.viewBounds = new Rect(0, 0, MagazineLayoutState.viewWidth,
				MagazineLayoutState.viewHeight);
		Rect usedRegion = new Rect(MagazineLayoutState.viewBounds);
		usedRegion.inset(25, 25);
		MagazineLayoutState.contentBounds = usedRegion;
		// space between the bottom of the view and the bottom of the screen
		activity.thumbLocation[2] = MagazineLayoutState.screenHeight - (activity.thumbLocation[1] + MagazineLayoutState.viewHeight);
	}
}
