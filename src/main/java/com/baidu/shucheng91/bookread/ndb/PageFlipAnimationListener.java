/*
 * When a page flip animation ends, clears the animations on all three thumbnails, resets and
 * updates them, reapplies the page effect if it is still running, then syncs the gallery and
 * refreshes the page.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.animation.Animation;

import com.baidu.shucheng91.bookread.ndb.animation.listener.SimpleAnimationListener;

final class PageFlipAnimationListener extends SimpleAnimationListener {
    final MagazineActivity activity;

    PageFlipAnimationListener(final MagazineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
    	activity.currentThumb.clearAnimation();
    	activity.previousThumb.clearAnimation();
    	activity.nextThumb.clearAnimation();
        activity.resetThumbs();
        activity.updateThumbs();
        if(activity.pageEffect.isRunning()){
        	activity.applyEffect();
        }
        activity.syncGallery();
        activity.refreshPage();
    }

}
