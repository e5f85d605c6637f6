/*
 * Fades out the page jump label. When the label exists and is visible, a 500 ms alpha animation
 * from 1 to 0 starts and the label is set to gone.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.animation.AlphaAnimation;

final class HidePageIndicatorRunnable implements Runnable {
	final CartoonOnlineActivity activity;

	HidePageIndicatorRunnable(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if ((activity.jumpLabel != null)
				&& (activity.jumpLabel.getVisibility() == 0)) {
			AlphaAnimation fadeOut = new AlphaAnimation(1.0F,
					0.0F);
			fadeOut.setDuration(500L);
			activity.jumpLabel.startAnimation(fadeOut);
			activity.jumpLabel.setVisibility(8);
		}
	}
}
