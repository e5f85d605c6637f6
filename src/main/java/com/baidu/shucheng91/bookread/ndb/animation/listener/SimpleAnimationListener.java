/*
 * Extend this instead of AnimationListener to override only the callbacks needed. Each default
 * here ignores its animation.
 */
package com.baidu.shucheng91.bookread.ndb.animation.listener;

import android.view.animation.Animation;

/** An AnimationListener doing nothing; subclasses override the callbacks they need. */
public class SimpleAnimationListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
