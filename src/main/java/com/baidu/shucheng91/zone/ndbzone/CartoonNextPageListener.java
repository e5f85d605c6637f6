package com.baidu.shucheng91.zone.ndbzone;

import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Works like the previous-page listener in reverse: nextView becomes currentView, and the page
 * index goes up by one.
 */
final class CartoonNextPageListener implements Animation.AnimationListener {
    final CartoonOnlineActivity activity;
    private boolean animating;

    CartoonNextPageListener(CartoonOnlineActivity activity2) {
        activity = activity2;
        animating = false;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Guards onAnimationEnd so the cleanup runs only once for each start.
        animating = true;
        ImageView tv = activity.currentView;
        activity.currentView = activity.nextView;
        activity.nextView = tv;
        activity.prevView.setVisibility(4);
        activity.prevView.scrollTo(0, 0);
        CartoonOnlineActivity cartoonOnlineActivity = activity;
        // The index must go up before loadNearbyPages. Mode 5 places incoming pages by comparing
        // them with currentPage, currentPage + 1 and currentPage - 1.
        cartoonOnlineActivity.currentPage++;
        activity.pageMode = 5;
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
            activity.nextView.setVisibility(4);
            activity.nextView.clearAnimation();
            activity.nextView.scrollTo(0, 0);
            activity.currentView.setVisibility(0);
            activity.currentView.clearAnimation();
            activity.currentView.scrollTo(0, 0);
        }
    }
}
