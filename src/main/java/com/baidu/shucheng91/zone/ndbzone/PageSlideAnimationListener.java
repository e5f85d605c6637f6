/*
 * Keeps the three image slots in order while the right image animates into the centre.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class PageSlideAnimationListener implements Animation.AnimationListener {
	final CartoonOnlineActivity activity;

	PageSlideAnimationListener(CartoonOnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// At the end the new centre is shown, and the old centre, now rightImage, is hidden and
		// both scrolls are reset.
		activity.centerImage.setVisibility(0);
		activity.centerImage.clearAnimation();
		activity.centerImage.scrollTo(0, 0);
		activity.rightImage.setVisibility(View.INVISIBLE);
		activity.rightImage.clearAnimation();
		activity.rightImage.scrollTo(0, 0);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Swapping the references at the start makes centerImage name the incoming page; the left
		// slot is hidden and its scroll reset.
		ImageView oldCenterImage = activity.centerImage;
		activity.centerImage = activity.rightImage;
		activity.rightImage = oldCenterImage;
		activity.leftImage.setVisibility(View.INVISIBLE);
		activity.leftImage.scrollTo(0, 0);
	}
}
