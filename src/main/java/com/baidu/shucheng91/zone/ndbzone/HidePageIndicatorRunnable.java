package com.baidu.shucheng91.zone.ndbzone;

import android.view.animation.AlphaAnimation;

final class HidePageIndicatorRunnable implements Runnable {
	final CartoonOnlineActivity activity;

	HidePageIndicatorRunnable(CartoonOnlineActivity paramCartoonOnlineActivity) {
		this.activity = paramCartoonOnlineActivity;
	}

	public void run() {
		// Acts only while the indicator is VISIBLE (0). It is set GONE at once, and the 500 ms
		// fade plays as it goes.
		if ((activity.jumpLabel != null)
				&& (activity.jumpLabel.getVisibility() == 0)) {
			AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F,
					0.0F);
			localAlphaAnimation.setDuration(500L);
			activity.jumpLabel.startAnimation(localAlphaAnimation);
			activity.jumpLabel.setVisibility(8);
		}
	}
}
