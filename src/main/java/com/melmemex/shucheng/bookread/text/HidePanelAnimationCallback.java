/*
 * Animation listener that, once the hide animation ends, hides the control views, clears the
 * animation on textDraw and calls setHEshow(false) on it; start and repeat events are ignored.
 */
package com.melmemex.shucheng.bookread.text;

import android.view.animation.Animation;

/**
 * text.TextViewerActivity的隐藏面板动画监听器，动画播放完之后执行回调
 */
final class HidePanelAnimationCallback implements Animation.AnimationListener {

    final TextViewerActivity activity;

    HidePanelAnimationCallback(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The controls are hidden before textDraw's animation is cleared, the same order
        // HidePanelAnimationListener uses.
        activity.hideControlers();
        activity.textDraw.clearAnimation();
        activity.textDraw.setHEshow(false);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
