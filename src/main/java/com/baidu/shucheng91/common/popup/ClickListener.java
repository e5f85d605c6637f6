/*
 * Closes the wizard popup of its type on any click of the view it is attached to.
 */
package com.baidu.shucheng91.common.popup;

import android.view.View;

final class ClickListener implements View.OnClickListener {

	private final WizardManager.WizardType action;

	ClickListener(WizardManager.WizardType action) {
		super();
		this.action = action;
	}

	@Override
	public final void onClick(View v) {
		WizardManager.dismiss(this.action);
	}
}
