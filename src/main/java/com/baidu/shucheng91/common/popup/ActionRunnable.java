/*
 * Closes the wizard popup of the given type when run, by passing that type to
 * WizardManager.dismiss.
 */
package com.baidu.shucheng91.common.popup;

final class ActionRunnable implements Runnable {

	private final WizardManager.WizardType action;

	ActionRunnable(WizardManager.WizardType action) {
		super();
		this.action = action;
	}

	@Override
	public final void run() {
		WizardManager.dismiss(this.action);
	}
}
