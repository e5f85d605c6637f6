/*
 * On each button rotation, flips the menu: it is shown when the container is INVISIBLE or GONE and
 * hidden when it is VISIBLE.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

import com.fenlatra.lite.view.RotateButton;

final class RotateToggleListener implements RotateButton.RotateListener {

	final PreReadMenuView owner;

	RotateToggleListener(PreReadMenuView menuView) {
		this.owner = menuView;
	}

	public final void onRotate() {
		owner.setMenuVisible(owner.menuContainer.getVisibility() != View.VISIBLE);
	}
}
