package com.baidu.shucheng91.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class PageFlipAnimationListener implements Animation.AnimationListener {
	final CartoonOnlineActivity activity;

	PageFlipAnimationListener(CartoonOnlineActivity paramCartoonOnline) {
		this.activity = paramCartoonOnline;
	}

	/**
	 * Shows the new page and hides the old one, resetting scroll so each reused view starts at the
	 * origin.
	 */
	public void onAnimationEnd(Animation animation) {
		activity.currentPageView.setVisibility(View.VISIBLE);
		activity.currentPageView.clearAnimation();
		activity.currentPageView.scrollTo(0, 0);
		activity.previousPageView.setVisibility(View.INVISIBLE);
		activity.previousPageView.clearAnimation();
		activity.previousPageView.scrollTo(0, 0);
	}

	public void onAnimationRepeat(Animation paramAnimation) {

	}

	/**
	 * The views are swapped at the start, so currentPageView is the incoming page when
	 * onAnimationEnd runs.
	 */
	public void onAnimationStart(Animation animation) {
		ImageView localImageView = activity.currentPageView;
		activity.currentPageView = activity.previousPageView;
		activity.previousPageView = localImageView;
		activity.nextPageView.setVisibility(View.INVISIBLE);
		activity.nextPageView.scrollTo(0, 0);
	}
}
