/*
 * Animation listener for turning to the previous page, the mirror of the next-page listener. On
 * start, it swaps the center and left image views and hides the right view. It then lowers
 * pageIndex in mode 5 and requests nearby pages. On end, it hides and resets the view that was
 * swapped out and shows the new center view.
 */
package com.baidu.shucheng91.zone.ndbzone;

import android.view.animation.Animation;
import android.widget.ImageView;

final class CartoonPrevPageListener implements Animation.AnimationListener {
    final CartoonOnlineActivity activity;
    /**
     * Guards onAnimationEnd so its cleanup runs only after onAnimationStart.
     */
    private boolean animating;

    CartoonPrevPageListener(CartoonOnlineActivity activity2) {
        activity = activity2;
        animating = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        animating = true;
        // After this swap, leftImage refers to the former center view, which onAnimationEnd hides.
        ImageView tv = activity.centerImage;
        activity.centerImage = activity.leftImage;
        activity.leftImage = tv;
        // 4 is View.INVISIBLE.
        activity.rightImage.setVisibility(4);
        activity.rightImage.scrollTo(0, 0);
        // Mode 5 makes the handler place loaded pages by comparing them with pageIndex, so the
        // page index must drop before loadNearbyPages runs.
        activity.loadDirection = 5;
        activity.pageIndex--;
        activity.refreshPageInfo();
        activity.loadNearbyPages();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // An end event without a matching start is ignored.
        if (animating) {
            animating = false;
            activity.leftImage.setVisibility(4);
            activity.leftImage.clearAnimation();
            activity.leftImage.scrollTo(0, 0);
            activity.centerImage.setVisibility(0);
            activity.centerImage.clearAnimation();
            activity.centerImage.scrollTo(0, 0);
        }
    }
}
