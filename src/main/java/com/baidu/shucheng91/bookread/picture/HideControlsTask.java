/*
 * Hides the picture viewer's controls. It hides the zoom controls and fades out the top and bottom
 * bars of the ViewImage it holds, using each bar's hide animation for 500 ms. The zoom click
 * listeners and ZoomHandler cancel pending runs of it through image.handler.removeCallbacks.
 */
package com.baidu.shucheng91.bookread.picture;

import android.view.View;
import android.view.animation.Animation;

final class HideControlsTask implements Runnable {
    
    final ViewImage image;
    
    HideControlsTask(ViewImage image) {
        this.image = image;
    }
    
    @Override
    public final void run() {
        if (image.zoomControls != null) {
            image.zoomControls.hide();
        }
        // Only a bar that is still VISIBLE gets animated, so a second run does not replay the
        // fade.
        if (image.topBar != null && image.topBar.getVisibility() == View.VISIBLE) {
            Animation anim = image.topBarHideAnimation;
            anim.setDuration(500);
            anim.startNow();
            // The animation is attached before the visibility change so that it plays while the
            // bar goes INVISIBLE.
            image.topBar.setAnimation(anim);
            image.topBar.setVisibility(View.INVISIBLE);
        }
        if (image.bottomBar != null && image.bottomBar.getVisibility() == View.VISIBLE) {
            Animation anim = image.bottomBarHideAnimation;
            anim.setDuration(500);
            anim.startNow();
            image.bottomBar.setAnimation(anim);
            image.bottomBar.setVisibility(View.INVISIBLE);
        }
    }
}
