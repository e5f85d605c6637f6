/*
 * Closes the wizard popup of its type when the Back key (code 4) or the Menu key (code 82) reaches
 * the view, and consumes the event; other keys pass on. Both the down and the up event of those
 * keys call dismiss.
 */
package com.baidu.shucheng91.common.popup;

import android.view.KeyEvent;
import android.view.View;

final class KeyListener implements View.OnKeyListener {

	private final WizardManager.WizardType action;

	KeyListener(WizardManager.WizardType action) {
		super();
		this.action = action;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != 4) {
			if (keyCode != 82) {
				return false;
			}
		}
		WizardManager.dismiss(this.action);
		return true;
	}
}
