/*
 * Runs on the UI thread after a wizard's closing animation. For a complete holder it dismisses the
 * popup, ignoring any exception from dismiss, then calls the holder's callback when one is set.
 * owner keeps the listener that posted it.
 */
package com.baidu.shucheng91.common.popup;

final class DismissRunnable implements Runnable {

	final AnimationEndListener owner;

	private final WizardManager.WizardWindow holder;
	private final WizardManager.WizardType action;

	DismissRunnable(AnimationEndListener animationEndListener, WizardManager.WizardWindow holder, WizardManager.WizardType action) {
		super();
		this.owner = animationEndListener;
		this.holder = holder;
		this.action = action;
	}

	@Override
	public final void run() {
		if (holder != null && !holder.isIncomplete()) {
			try {
				holder.popup.dismiss();
			} catch (Exception e) {
			}
			if ((holder.callback != null ? 1 : 0) != 0) {
				holder.callback.onDismissed();
			}
		}
	}
}
