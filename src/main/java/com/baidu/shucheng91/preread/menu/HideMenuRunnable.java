/*
 * Makes the owner's hideTarget invisible, still taking layout space, and cancels any animation on
 * it; does nothing if hideTarget is null.
 */
package com.baidu.shucheng91.preread.menu;

import android.view.View;

final class HideMenuRunnable implements Runnable {

	final PreReadMenuView owner;

	HideMenuRunnable(PreReadMenuView menu) {
		this.owner = menu;
	}

	public final void run() {
		if (owner.hideTarget != null) {
			owner.hideTarget.setVisibility(View.INVISIBLE);
			if (owner.hideTarget.getAnimation() != null) {
				owner.hideTarget.getAnimation().cancel();
			}
		}
	}
}
