/*
 * Animation listener for turning to the next page. When the animation starts, it swaps the center
 * and right image views so the incoming page becomes the center view. It then hides the left view,
 * advances pageIndex, switches to placement mode 5 and requests nearby pages. When the animation
 * ends, it hides and resets the view that was swapped out and shows the new center view.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.animation.Animation;
import android.widget.ImageView;

final class CartoonNextPageListener implements Animation.AnimationListener {
    final CartoonOnlineActivity activity;
    /**
     * Set on start and cleared on end, so the cleanup runs once per started animation.
     */
    private boolean animating;

    CartoonNextPageListener(CartoonOnlineActivity activity2) {
        activity = activity2;
        animating = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        animating = true;
        // After this swap, rightImage refers to the former center view, which onAnimationEnd
        // hides.
        ImageView tv = activity.centerImage;
        activity.centerImage = activity.rightImage;
        activity.rightImage = tv;
        // 4 is View.INVISIBLE, and scrollTo(0, 0) resets any scroll left on the view.
        activity.leftImage.setVisibility(4);
        activity.leftImage.scrollTo(0, 0);
        CartoonOnlineActivity cartoonOnlineActivity = activity;
        // The index must go up before loadNearbyPages. Mode 5 places incoming pages by comparing
        // them with pageIndex, pageIndex + 1 and pageIndex - 1.
        cartoonOnlineActivity.pageIndex++;
        activity.loadDirection = 5;
        activity.refreshPageInfo();
        activity.loadNearbyPages();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // An end event without a matching start does nothing.
        if (animating) {
            animating = false;
            activity.rightImage.setVisibility(4);
            activity.rightImage.clearAnimation();
            activity.rightImage.scrollTo(0, 0);
            // 0 is View.VISIBLE.
            activity.centerImage.setVisibility(0);
            activity.centerImage.clearAnimation();
            activity.centerImage.scrollTo(0, 0);
        }
    }
}
