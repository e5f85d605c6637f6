/*
 * Keeps the three image slots in order while the left image animates into the centre.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class PageFlipAnimationListener implements Animation.AnimationListener {
	final CartoonOnlineActivity activity;

	PageFlipAnimationListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	/**
	 * At the end the new centre is shown, and the old centre, now leftImage, is hidden and both
	 * scrolls are reset.
	 */
	public void onAnimationEnd(Animation animation) {
		activity.centerImage.setVisibility(View.VISIBLE);
		activity.centerImage.clearAnimation();
		activity.centerImage.scrollTo(0, 0);
		activity.leftImage.setVisibility(View.INVISIBLE);
		activity.leftImage.clearAnimation();
		activity.leftImage.scrollTo(0, 0);
	}

	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Swapping the references at the start makes centerImage name the incoming page while it
	 * animates.
	 */
	public void onAnimationStart(Animation animation) {
		ImageView oldCenterImage = activity.centerImage;
		activity.centerImage = activity.leftImage;
		activity.leftImage = oldCenterImage;
		activity.rightImage.setVisibility(View.INVISIBLE);
		activity.rightImage.scrollTo(0, 0);
	}
}
