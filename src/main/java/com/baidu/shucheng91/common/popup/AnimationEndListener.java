/*
 * Waits for a wizard's closing animation to end. It then clears the animation from the view and
 * posts a DismissRunnable to the holder activity's UI thread, which dismisses the popup and calls
 * its callback.
 */
package com.baidu.shucheng91.common.popup;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {

	private final View view;
	private final WizardManager.WizardWindow holder;
	private final WizardManager.WizardType action;

	AnimationEndListener(View view, WizardManager.WizardWindow holder, WizardManager.WizardType action) {
		super();
		this.view = view;
		this.holder = holder;
		this.action = action;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.clearAnimation();
		this.holder.activity.runOnUiThread(new DismissRunnable(this, holder, action));
	}
}
