/*
 * An animation listener that clears the given view's animation when it ends, so the finished
 * animation is no longer held; start and repeat are ignored.
 */
package com.baidu.shucheng91.popup.anim;

import android.view.View;
import android.view.animation.Animation;

public class ClearAnimationListener implements Animation.AnimationListener {

	private View view;

	public ClearAnimationListener(View view) {
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		this.view.clearAnimation();
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
