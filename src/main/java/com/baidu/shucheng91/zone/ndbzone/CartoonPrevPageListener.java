package com.baidu.shucheng91.zone.ndbzone;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Swaps the current and previous views when the previous-page animation starts, and resets both
 * when it ends.
 */
final class CartoonPrevPageListener implements Animation.AnimationListener {
    final CartoonOnlineActivity activity;
    private boolean animating;

    CartoonPrevPageListener(CartoonOnlineActivity activity2) {
        activity = activity2;
        animating = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Lets onAnimationEnd reset views only once per start. An end with no start before it does
        // nothing.
        animating = true;
        ImageView tv = activity.currentView;
        activity.currentView = activity.prevView;
        activity.prevView = tv;
        activity.nextView.setVisibility(4);
        activity.nextView.scrollTo(0, 0);
        // Mode 5 makes the handler place loaded pages by comparing them with currentPage, so the
        // page index must drop before loadNearbyPages runs.
        activity.pageMode = 5;
        activity.currentPage--;
        activity.updatePageInfo();
        activity.loadNearbyPages();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (animating) {
            animating = false;
            activity.prevView.setVisibility(4);
            activity.prevView.clearAnimation();
            activity.prevView.scrollTo(0, 0);
            activity.currentView.setVisibility(0);
            activity.currentView.clearAnimation();
            activity.currentView.scrollTo(0, 0);
        }
    }
}
