package com.baidu.shucheng91.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class PageSlideAnimationListener implements Animation.AnimationListener {
	final CartoonOnlineActivity activity;

	PageSlideAnimationListener(CartoonOnlineActivity paramCartoonOnline) {
		this.activity = paramCartoonOnline;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.currentPageView.setVisibility(0);
		activity.currentPageView.clearAnimation();
		activity.currentPageView.scrollTo(0, 0);
		activity.nextPageView.setVisibility(View.INVISIBLE);
		activity.nextPageView.clearAnimation();
		activity.nextPageView.scrollTo(0, 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The views are swapped at the start, so currentPageView is the incoming page when
		// onAnimationEnd runs.
		ImageView localImageView = activity.currentPageView;
		activity.currentPageView = activity.nextPageView;
		activity.nextPageView = localImageView;
		activity.previousPageView.setVisibility(View.INVISIBLE);
		activity.previousPageView.scrollTo(0, 0);
	}
}
